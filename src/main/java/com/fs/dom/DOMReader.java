package com.fs.dom;

import com.fs.bean.util.BeanUtility;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * อ่านข้อความ XML เป็น DOM
 */
public class DOMReader {

    /** Encoding ที่ใช้อ่านข้อความ */
    private String encoding = "UTF-8";

    /** 0 อ่านข้อความตามที่ได้รับ, อื่นๆ แปลง native เป็น Unicode ก่อนอ่าน */
    private int converter = 0;

    /** เอกสารที่อ่านล่าสุด */
    private Document document = null;

    /**
     * อ่านข้อความ XML
     * @param xml
     * @throws Exception เมื่อข้อความไม่ใช่ XML
     */
    public void loadXML(String xml) throws Exception {
        // Conversion runs before encoding so native chars 0xA1-0xFB become Thai first. Otherwise
        // they would be encoded as Latin characters.
        if (converter != 0)
            xml = BeanUtility.nativeToUnicode(xml);

        // The same encoding writes the bytes and is declared to the parser, so the bytes are
        // decoded as they were written.
        InputSource source = new InputSource(new ByteArrayInputStream(xml.getBytes(encoding)));
        source.setEncoding(encoding);
        // A new default factory on each call. If parsing throws, document keeps the previous
        // result.
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
    }

    public Document getDocument() {
        return document;
    }

    public void setEncoding(String s) {
        this.encoding = s;
    }

    public void setConverter(int c) {
        this.converter = c;
    }
}

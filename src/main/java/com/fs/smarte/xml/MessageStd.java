/*
 * Builds and parses the one-line message XML. createMessageStd writes code and refer first, then
 * the fields in the Hashtable's own iteration order, then an optional list. isParaToHash reads a
 * parsed DOMReader back into a flat Hashtable, with a MessageList under "list". Values are escaped
 * on output and unescaped by the XML parser on input, so the text survives a round trip.
 */
package com.fs.smarte.xml;

import com.fs.dom.DOMReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ข้อความมาตรฐาน 1 บรรทัด (การขึ้นบรรทัดใหม่ในค่า เขียนเป็น &amp;#10;):
 * &lt;message&gt;&lt;code&gt;..&lt;/code&gt;&lt;refer&gt;..&lt;/refer&gt;&lt;field&gt;value&lt;/field&gt;...
 * &lt;list&gt;&lt;rowname&gt;&lt;field&gt;value&lt;/field&gt;..&lt;/rowname&gt;..&lt;/list&gt;&lt;/message&gt;
 */
public class MessageStd {

    /** ประเภทข้อความ ตอบกลับ */
    public static final String RP = "RP";

    /**
     * รหัสเดิม แต่ตัวอักษรที่ 3-4 เป็น type เช่น "0WSRQCT151" กับ RP ได้ "0WSRPCT151"
     * @param code
     * @param type
     * @return
     */
    public static String genMsgResponsecode(String code, String type) {
        // Keeps characters 0-2 and everything from 5 on; a code shorter than 5 throws
        // StringIndexOutOfBoundsException, and a type longer than 2 lengthens the code.
        return code.substring(0, 3) + type + code.substring(5);
    }

    /**
     * แตกข้อความ: ทุก element ลูกของ root ตามชื่อ เป็นข้อความ และ "list" เป็น MessageList
     * @param dom
     * @return
     */
    public static Hashtable isParaToHash(DOMReader dom) {
        Hashtable result = new Hashtable();
        // Only element children count; text and comments between them are skipped.
        for (Element field : children(dom.getDocument().getDocumentElement())) {
            if (field.getTagName().equals("list")) {
                MessageList list = new MessageList();
                for (Element row : children(field)) {
                    Hashtable values = new Hashtable();
                    for (Element column : children(row))
                        values.put(column.getTagName(), column.getTextContent());
                    // The row keeps its element name, so createMessageStd can write it back
                    // unchanged.
                    list.addRow(row.getTagName(), values);
                }
                // A second list element replaces the first.
                result.put("list", list);
            } else {
                // getTextContent joins all nested text into one string; a repeated field name
                // keeps its last value.
                result.put(field.getTagName(), field.getTextContent());
            }
        }
        return result;
    }

    public static String createMessageStd(String code, String refer, Hashtable fields) {
        // Writes no list element.
        return createMessageStd(code, refer, fields, null);
    }

    /**
     * สร้างข้อความ
     * @param code
     * @param refer
     * @param fields
     * @param list null ถ้าไม่มี list
     * @return
     */
    public static String createMessageStd(String code, String refer, Hashtable fields, MessageList list) {
        StringBuilder b = new StringBuilder("<message>");
        append(b, "code", code);
        append(b, "refer", refer);
        // Fields come out in Hashtable iteration order, not insertion order.
        appendFields(b, fields);
        if (list != null) {
            b.append("<list>");
            Vector rows = list.getListChildNode();
            for (int i = 0; i < rows.size(); i++) {
                String name = list.getRowName(i);
                b.append('<').append(name).append('>');
                appendFields(b, (Hashtable) rows.elementAt(i));
                b.append("</").append(name).append('>');
            }
            b.append("</list>");
        }
        return b.append("</message>").toString();
    }

    private static void appendFields(StringBuilder b, Map fields) {
        // Non-string values are written through their toString; for example, Integer 5 becomes 5.
        for (Object key : fields.keySet())
            append(b, key.toString(), String.valueOf(fields.get(key)));
    }

    private static void append(StringBuilder b, String name, String value) {
        b.append('<').append(name).append('>');
        // A null value gives an empty element such as <refer></refer>. & is replaced first so the
        // entities added after it are not escaped again, and CR and LF become character
        // references, which keeps the message on one line.
        if (value != null)
            b.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;")
                    .replace("\n", "&#10;"));
        b.append("</").append(name).append('>');
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<Element>();
        // Walks direct children only, in document order.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                result.add((Element) n);
        }
        return result;
    }
}

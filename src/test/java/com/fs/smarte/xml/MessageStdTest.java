/*
 * Checks that MessageStd writes a message of fields plus a MessageList as one line of escaped XML,
 * and that DOMReader with isParaToHash reads the same values back. Other tests cover how list rows
 * are found by element name, the refusal of malformed XML, how a reply code is built, and the
 * round trip of Thai text through BeanUtility's single-byte native form.
 */
package com.fs.smarte.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.bean.util.BeanUtility;
import com.fs.dom.DOMReader;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class MessageStdTest {

    /**
     * Parses the text into a DOM, then flattens it into a Hashtable; loadXML throws on malformed
     * text, as the refusal test shows.
     */
    static Hashtable read(String text) throws Exception {
        DOMReader dom = new DOMReader();
        dom.loadXML(text);
        return MessageStd.isParaToHash(dom);
    }

    @Test
    void aMessageWithAListReadsBackTheSameValuesEscaped() throws Exception {
        Hashtable fields = new Hashtable();
        fields.put("jtcust_tname", "สมชาย");
        fields.put("note", "a<b & c>d\r\nline 2");
        MessageList list = new MessageList();
        // Row 1 is set before row 0, yet the reads expect "1001" first, so rows come back in index
        // order, not call order.
        list.setField(1, "cardid", "9999");
        list.setField(0, "cardid", "1001");
        list.setField(0, "status", "N");

        String text = MessageStd.createMessageStd("0WSRQCT151", "R1", fields, list);
        // The CR LF must appear as character references, so the whole message holds no raw
        // newline.
        assertTrue(!text.contains("\n") && text.contains("a&lt;b &amp; c&gt;d&#13;&#10;line 2"), text);

        Hashtable hash = read(text);
        assertEquals("0WSRQCT151", hash.get("code"));
        assertEquals("R1", hash.get("refer"));
        assertEquals("สมชาย", hash.get("jtcust_tname"));
        assertEquals("a<b & c>d\r\nline 2", hash.get("note"));
        Vector rows = ((MessageList) hash.get("list")).getListChildNode(MessageList.ROW);
        assertEquals(2, rows.size());
        assertEquals("1001", ((Hashtable) rows.get(0)).get("cardid"));
        assertEquals("N", ((Hashtable) rows.get(0)).get("status"));
        assertEquals("9999", ((Hashtable) rows.get(1)).get("cardid"));
    }

    @Test
    void listRowsAreFoundByTheirElementName() throws Exception {
        // The rows are a, b, a: by name "a" gives 2, with no name gives all 3, and an absent name
        // gives an empty Vector.
        MessageList list = (MessageList) read("<message><list><a><x>1</x></a><b><x>2</x></b><a><x>3</x></a></list></message>").get("list");
        assertEquals(2, list.getListChildNode("a").size());
        assertEquals("2", ((Hashtable) list.getListChildNode("b").get(0)).get("x"));
        assertEquals(3, list.getListChildNode().size());
        assertEquals(0, list.getListChildNode("c").size());
    }

    @Test
    void textThatIsNotXmlIsRefused() {
        assertThrows(Exception.class, () -> new DOMReader().loadXML("not xml"));
        assertThrows(Exception.class, () -> new DOMReader().loadXML("<message><code>1</message>"));
    }

    @Test
    void theReplyCodeTakesTheTypeAtCharactersThreeAndFour() {
        // Here "RQ" at zero-based positions 3 and 4 becomes "RP".
        assertEquals("0WSRPCT151", MessageStd.genMsgResponsecode("0WSRQCT151", MessageStd.RP));
    }

    @Test
    void thaiTextSurvivesTheNativeRoundTrip() {
        String thai = "นาย สมชาย ใจดี ฿๛ A-z";
        String nativeText = BeanUtility.unicodeToNative(thai);
        // With ก at 0xA1 and ๛ at 0xFB, every native char fits in one byte.
        assertEquals((char) 0xA1, BeanUtility.unicodeToNative("ก").charAt(0));
        assertEquals((char) 0xFB, BeanUtility.unicodeToNative("๛").charAt(0));
        assertTrue(nativeText.chars().allMatch(c -> c <= 0xFF), nativeText);
        assertEquals(thai, BeanUtility.nativeToUnicode(nativeText));
    }
}

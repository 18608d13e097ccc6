package com.fs.smarte.xml;

import java.util.Hashtable;
import java.util.Vector;

/**
 * แถวใน &lt;list&gt; ของข้อความ: แต่ละแถวมีชื่อ element และ Hashtable ของ field
 */
public class MessageList {

    /** ชื่อ element ของแถวที่ setField เพิ่ม */
    public static final String ROW = "row";

    private Vector<String> names = new Vector<String>();
    /**
     * names and rows stay parallel: index i in each belongs to the same row.
     */
    private Vector<Hashtable> rows = new Vector<Hashtable>();

    /**
     * เพิ่มแถว
     * @param name ชื่อ element
     * @param row field ของแถว
     */
    public void addRow(String name, Hashtable row) {
        names.addElement(name);
        rows.addElement(row);
    }

    /**
     * ส่งคืน ชื่อ element ของแถว
     * @param i
     * @return
     */
    public String getRowName(int i) {
        return names.elementAt(i);
    }

    /**
     * ส่งคืน แถวทั้งหมด
     * @return
     */
    public Vector getListChildNode() {
        // A copy, so callers cannot add rows without names. The Hashtables inside are shared.
        return new Vector(rows);
    }

    /**
     * ส่งคืน แถวที่ชื่อ element เป็น name
     * @param name
     * @return
     */
    public Vector getListChildNode(String name) {
        Vector result = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            // Exact name match. Matching rows keep their original order.
            if (names.elementAt(i).equals(name))
                result.addElement(rows.elementAt(i));
        }
        return result;
    }

    /**
     * ตั้งค่า field ของแถว row; เพิ่มแถวจนถึง row
     * @param row
     * @param name
     * @param value
     */
    public void setField(int row, String name, String value) {
        // Fills any gap with empty "row" rows, e.g. setField(2, ...) on an empty list adds rows 0,
        // 1 and 2.
        while (rows.size() <= row)
            addRow(ROW, new Hashtable());
        // Hashtable rejects null, so a null name or value throws NullPointerException.
        rows.elementAt(row).put(name, value);
    }

    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < rows.size(); i++) {
            b.append(i > 0 ? ", " : "").append(names.elementAt(i)).append(rows.elementAt(i));
        }
        return b.append("]").toString();
    }
}

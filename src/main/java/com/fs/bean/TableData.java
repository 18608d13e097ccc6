package com.fs.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * แถวของตาราง: ค่าตามชื่อคอลัมน์ ที่ insert เขียนเป็น 1 แถว
 */
public class TableData {

    /** ชื่อตาราง */
    private String tablename = null;

    /** ค่าที่ตั้งไว้ ตั้งแต่ insert ครั้งก่อน ตามชื่อคอลัมน์ */
    private Map<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * Constructor
     * @param tablename ชื่อตาราง
     */
    public TableData(String tablename) {
        this.tablename = tablename;
    }

    /**
     * ตั้งค่า คอลัมน์
     * @param column
     * @param value
     */
    public void setValue(String column, String value) {
        set(column, value);
    }

    protected void set(String column, Object value) {
        // Keys are lowercased, so setValue("CARDID") and setCardid share one entry. Replacing a
        // value keeps the entry's first position in the LinkedHashMap.
        values.put(column.toLowerCase(), value);
    }

    /**
     * ส่งคืน ค่าของคอลัมน์ หรือ "" ถ้ายังไม่ได้ตั้ง
     * @param column
     * @return
     */
    protected String getString(String column) {
        // The lookup uses the name as given, so callers must pass lowercase names.
        Object value = values.get(column);
        return value == null ? "" : value.toString();
    }

    public String getCardid() {
        return getString("cardid");
    }

    public void setCardid(String s) {
        set("cardid", s);
    }

    /**
     * เขียน 1 แถว ด้วยคอลัมน์ที่ตั้งไว้ แล้วล้างค่า สำหรับแถวต่อไป
     * @param connection
     * @return จำนวนแถว
     * @throws SQLException เช่น ตารางไม่มีคอลัมน์นั้น
     */
    public int insert(Connection connection) throws SQLException {
        StringBuilder columns = new StringBuilder(), marks = new StringBuilder();
        for (String column : values.keySet()) {
            // Columns are uppercased and double-quoted, with embedded quotes doubled, so each is
            // sent as a quoted identifier.
            columns.append(marks.length() > 0 ? "," : "").append('"').append(column.toUpperCase().replace("\"", "\"\"")).append('"');
            marks.append(marks.length() > 0 ? ",?" : "?");
        }
        // The table name is not quoted. With no values set, this builds "insert into t () values
        // ()".
        String sql = "insert into " + tablename + " (" + columns + ") values (" + marks + ")";
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            int i = 1;
            // Values bind in the same key order as the column list, because LinkedHashMap
            // iteration order is stable.
            for (Object value : values.values())
                stmt.setObject(i++, value);
            return stmt.executeUpdate();
        } finally {
            // Values are cleared even when the insert throws, so a retry must set every column
            // again.
            values.clear();
        }
    }
}

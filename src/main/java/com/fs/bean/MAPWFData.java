/*
 * Row for mapwf that can also read itself back by cardid. retrieveStatus loads only the status,
 * and retrieveByCardid copies every column of the first match into the value map. Both need
 * setCardid first, and anything they load is written again by a later insert.
 */
package com.fs.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * แถวของตาราง mapwf: สถานะของใบสมัคร ตาม cardid
 */
public class MAPWFData extends TableData {

    public MAPWFData() {
        super("mapwf");
    }

    public String getStatus() {
        return getString("status");
    }

    /**
     * อ่านสถานะ ของ cardid; ไม่พบ สถานะว่าง
     * @param connection
     * @return 1 เมื่อ query ทำงานแล้ว
     * @throws SQLException
     */
    public int retrieveStatus(Connection connection) throws SQLException {
        set("status", "");
        try (PreparedStatement stmt = connection.prepareStatement("select status from mapwf where cardid = ?")) {
            stmt.setString(1, getCardid());
            ResultSet rs = stmt.executeQuery();
            // Only the first matching row is used; no match leaves the empty status set above.
            if (rs.next())
                set("status", rs.getString(1));
        }
        // Returns 1 whether or not a row was found.
        return 1;
    }

    /**
     * อ่านแถว mapwf ของ cardid
     * @param connection
     * @return 1 เมื่อพบ, 0 เมื่อไม่พบ
     * @throws SQLException
     */
    public int retrieveByCardid(Connection connection) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement("select * from mapwf where cardid = ?")) {
            stmt.setString(1, getCardid());
            ResultSet rs = stmt.executeQuery();
            if (!rs.next())
                return 0;
            ResultSetMetaData meta = rs.getMetaData();
            // Labels go through set, so keys are lowercased and match getStatus and getCardid.
            for (int i = 1; i <= meta.getColumnCount(); i++)
                set(meta.getColumnLabel(i), rs.getString(i));
            return 1;
        }
    }
}

package com.fs.customer.process;

import com.fs.bean.MAPData;
import com.fs.bean.MAPWFData;
import com.fs.bean.TableData;
import com.fs.bean.util.GlobalBean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * บันทึกใบสมัครเปิดบัญชีล่วงหน้า: แถว map และ mapwf สถานะ 'N'
 */
public class ProcessPreOpenAccount {

    private GlobalBean fsGlobalBean = null;
    private Connection connection = null;
    private String custacct = null;
    private String mktid = null;
    private String applicationid = null;

    /**
     * Constructor
     * @param fsGlobalBean ค่าของงาน (fsSystemDate)
     * @param connection Connection ของ daemon
     * @param custacct บัญชี
     * @param mktid เจ้าหน้าที่การตลาด
     * @param remark ข้อความของผู้เรียก; map ไม่มีคอลัมน์เก็บ
     */
    public ProcessPreOpenAccount(GlobalBean fsGlobalBean, Connection connection, String custacct, String mktid,
            String remark) {
        this.fsGlobalBean = fsGlobalBean;
        this.connection = connection;
        this.custacct = custacct;
        this.mktid = mktid;
    }

    /**
     * สร้างเลขที่ใบสมัครใหม่: branch + fsSystemDate (yyyyMMdd) + เลขลำดับ 4 หลัก ของวันนั้น ใน map
     * @param branch
     * @throws SQLException
     */
    public void genApplicationid(String branch) throws SQLException {
        // fsSystemDate must be set, or this throws. Slashes are removed: branch "01" with
        // "yyyy/MM/dd" gives "01yyyyMMdd".
        String prefix = branch + fsGlobalBean.getFsVar("fsSystemDate").replace("/", "");
        try (PreparedStatement stmt = connection
                .prepareStatement("select count(*) from map where branch = ? and applicationid like ?")) {
            stmt.setString(1, branch);
            stmt.setString(2, prefix + "%");
            ResultSet rs = stmt.executeQuery();
            // count(*) always returns exactly one row.
            rs.next();
            // The sequence is the existing count plus one, e.g. 3 rows give suffix "0004". Above
            // 9999 the suffix grows to five digits.
            applicationid = prefix + String.format("%04d", rs.getInt(1) + 1);
        }
    }

    public String getApplicationid() {
        return applicationid;
    }

    /**
     * บันทึก แถว map และ แถว mapwf สถานะ 'N'
     * @param cardid
     * @param branch
     * @param creditline
     * @throws SQLException
     */
    public void doMainPreApp(String cardid, String branch, BigDecimal creditline) throws SQLException {
        TableData map = new MAPData();
        // applicationid is null unless genApplicationid ran first.
        map.setValue("applicationid", applicationid);
        map.setCardid(cardid);
        map.setValue("branch", branch);
        map.setValue("custacct", custacct);
        map.setValue("mktid", mktid);
        // creditline must not be null. toPlainString avoids exponent form, e.g. 1E+5 is stored as
        // "100000".
        map.setValue("creditline", creditline.toPlainString());
        // map is written before mapwf on the same connection. This method neither commits nor
        // rolls back, so a failed second insert leaves the first to the caller's transaction
        // handling.
        map.insert(connection);

        TableData mapwf = new MAPWFData();
        mapwf.setValue("applicationid", applicationid);
        mapwf.setCardid(cardid);
        mapwf.setValue("status", "N");
        mapwf.insert(connection);
    }

    /**
     * ปล่อย Connection และค่าที่ถือไว้; Connection เป็นของ daemon จึงไม่ปิด
     */
    public void destroy() {
        // Only the references are dropped. The connection is not closed.
        fsGlobalBean = null;
        connection = null;
    }
}

package com.fs.idm;

import com.fs.bean.misc.Trace;
import com.fs.interfaces.VersionInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Version : $Revision$
 */
public class JDaemon extends Thread implements Serializable, VersionInterface {

    /**
     * Defaults: wait 5 seconds before reconnecting, and allow 30 queries per connection.
     */
    public static final int G_MAXWAIT = 5; // รอ
    public static final int G_MAXDBQUERY = 30; // Query

    /** shutdown ปิด */
    private boolean shutdown = false;

    /** ตัดการเชื่อมต่อ IM */
    private boolean disconnect = false;

    /** ตรวจสอบว่า ต่อ Database ไหม */
    private boolean isDBConnected = false;

    /** ระยะเวลา TimeWait Database */
    private int maxTimeWait = G_MAXWAIT;

    /** จำนวนสูงสุดของ Query */
    private int maxDBQuery = G_MAXDBQUERY;

    /** ค่าเซคชั่น ของ Database */
    private String section = null;

    /** Conections : Database Connection */
    private Connection connection = null;

    /**
     * Constructor
     */
    public JDaemon() {
        this("JDaemon");
    }

    /**
     * Constructor
     * @param name Name
     */
    public JDaemon(String name) {
        super(name);
        initialize();
    }

    /**
     * Constructor
     * @param group Group
     * @param name Name
     */
    public JDaemon(ThreadGroup group, String name) {
        super(group, name);
        initialize();
    }

    /**
     * ปิด Statement
     * @param rs
     */
    public static void closeStatement(ResultSet rs) {
        if (rs != null) {
            try {
                // The statement is closed before the result set, and each close swallows its own
                // errors, so one failure does not stop the other.
                Statement stm = rs.getStatement();
                if (stm != null) {
                    stm.close();
                }

            } catch (Throwable e) {
            }

            try {
                rs.close();

            } catch (Throwable e) {
            }
        }
    }

    /**
     * เริ่มกำหนดค่า
     */
    private void initialize() {
    }

    /**
     * ปิด Connection
     */
    protected void closeConnections() {
        try {

            if (connection != null) {
                connection.close();
            }

        } catch (Exception ex) {
            Trace.error(this, ex);
        } finally {
            // Set to null even when close fails, so a later getConnection never returns a closed
            // connection.
            setConnection(null);
        }
    }

    protected void ensureEstablishConnection() {
        // Overide เพื่อ รับประกันการเชื่อมต่อ
    }

    /**
     * ส่งคืน ClassName
     * @return
     */
    protected String getClassName() {
        // คืนค่าเป็น Simple Class Name
        String classname = getClass().getName();

        int idx = classname.lastIndexOf(".");

        if (idx > 0) {
            classname = classname.substring(idx + 1);
        }

        return classname;
    }

    /**
     * ปิด Statement
     * @param rs
     */
    public void close(ResultSet rs) {
        if (rs != null) {
            try {
                Statement stm = rs.getStatement();
                if (stm != null) {
                    stm.close();
                }

            } catch (Throwable e) {
            }

            try {
                rs.close();

            } catch (Throwable e) {
            }
        }
    }

    /**
     * เมื่อ ลบ Instance
     * @see java.lang.Thread#destroy()
     */
    public void destroy() {
        closeConnections();
    }

    public String fetchVersion() {
        StringBuilder ret = new StringBuilder();
        ret.append(JDaemon.class);
        ret.append("=").append("$Revision$");
        return ret.toString();
    }

    /**
     * ส่งคืน Connection
     * @return
     */
    public Connection getConnection() throws Exception {
        // Subclasses can reconnect here before the current connection is handed out; it may still
        // return null.
        ensureEstablishConnection();
        return connection;
    }

    /**
     * ส่งคืน จำนวนสูงสุดของ query
     * @return
     */
    public int getMaxDBQuery() {
        return maxDBQuery;
    }

    /**
     * ส่งคืน ระยะเวลารอ
     * @return
     */
    public int getMaxTimeWait() {
        return maxTimeWait;
    }

    /**
     * ส่งคืน ชื่อโปรแกรม
     * @return
     */
    public String getProgramname() {
        return getClassName();
    }

    /**
     * ส่งคืน เซ็คชั่น
     * @return
     */
    public String getSection() {
        return section;
    }

    public boolean isDBConnected() {
        return isDBConnected;
    }

    /**
     * ส่งคืน การตัดการเชื่อมต่อ
     * @return
     */
    public boolean isDisconnect() {
        return disconnect;
    }

    /**
     * ส่งคืน ปิดโปรแกรม
     * @return
     */
    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * อ่านพารามิเตอร์
     * @param args ตัวแปร
     * @throws Exception
     */
    public void readArguments(String[] args) throws Exception {
        if (args == null)
            return;

        if (args.length > 0) {
            // แสกน
            int sz = args.length;
            for (int i = 0; i < sz; i++) {

                String para = args[i];
                if (para.equalsIgnoreCase("-ms")) { // Mainsection

                    // A value is taken only when present, not empty and not starting with '-'; a
                    // number that is not valid throws NumberFormatException out of startApplication.
                    if (args.length > i + 1 && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')
                        setSection(args[i + 1]);

                } else if (para.equalsIgnoreCase("-mxtw")) { // MaxTimeWait

                    if (args.length > i + 1 && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')
                        setMaxTimeWait(Integer.parseInt(args[i + 1]));

                } else if (para.equalsIgnoreCase("-mxdbq")) { // MaxDBQuery

                    if (args.length > i + 1 && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')
                        setMaxDBQuery(Integer.parseInt(args[i + 1]));

                } // end if
            } // end for
        } // end if
    }

    /**
     * ตั้งค่า Connection
     * @param c
     */
    public void setConnection(Connection c) {
        this.connection = c;
    }

    public void setDBConnected(boolean value) {
        this.isDBConnected = value;
    }

    /**
     * ตั้งค่า การตัดเชื่อมต่อ
     * @param d
     */
    public void setDisconnect(boolean d) {
        this.disconnect = d;
    }

    /**
     * ตั้งค่า MaxQuery
     * @param s
     */
    public void setMaxDBQuery(int s) {
        this.maxDBQuery = s;
    }

    /**
     * ตั้งค่า ระยะเวลารอ
     * @param s
     */
    public void setMaxTimeWait(int s) {
        this.maxTimeWait = s;
    }

    /**
     * ตั้งค่า เซ็กชั่น
     * @param s
     */
    public void setSection(String s) {
        this.section = s;
    }

    /**
     * ตั้งค่าการ ปิดโปรแกรม
     * @param s
     */
    public void setShutdown(boolean s) {
        this.shutdown = s;
    }

    /**
     * สั่งเริ่ม JDaemon Application
     * @param args ตัวแปรผ่านทางพารามิเตอร์
     */
    public void startApplication(String[] args) throws Exception {

    }
}

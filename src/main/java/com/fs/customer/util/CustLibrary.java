package com.fs.customer.util;

import java.util.Date;

/**
 * เครื่องมือของงานลูกค้า
 */
public class CustLibrary {

    /**
     * ส่งคืน วันที่ของระบบ (เวลาของเครื่องนี้)
     * @return
     */
    public static Date getSystemDate() {
        // Reads the machine clock on every call. Nothing is cached.
        return new Date();
    }
}

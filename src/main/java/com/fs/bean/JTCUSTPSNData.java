/*
 * Binds a TableData row to jtcustpsn; it has no typed accessors.
 */
package com.fs.bean;

/**
 * แถวของตาราง jtcustpsn
 */
public class JTCUSTPSNData extends TableData {

    public JTCUSTPSNData() {
        super("jtcustpsn");
    }
}

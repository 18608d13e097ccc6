/*
 * Binds a TableData row to jtcustinfo, so insert writes there.
 */
package com.fs.bean;

/**
 * แถวของตาราง jtcustinfo
 */
public class JTCUSTINFOData extends TableData {

    public JTCUSTINFOData() {
        super("jtcustinfo");
    }
}

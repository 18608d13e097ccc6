/*
 * Names the jtcustxmkt table for the inherited setValue and insert.
 */
package com.fs.bean;

/**
 * แถวของตาราง jtcustxmkt
 */
public class JTCUSTXMKTData extends TableData {

    public JTCUSTXMKTData() {
        super("jtcustxmkt");
    }
}

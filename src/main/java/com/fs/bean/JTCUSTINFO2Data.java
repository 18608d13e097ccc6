/*
 * Names the jtcustinfo2 table for the inherited setValue and insert.
 */
package com.fs.bean;

/**
 * แถวของตาราง jtcustinfo2
 */
public class JTCUSTINFO2Data extends TableData {

    public JTCUSTINFO2Data() {
        super("jtcustinfo2");
    }
}

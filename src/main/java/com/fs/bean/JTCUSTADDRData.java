/*
 * Names the jtcustaddr table, the target of the inherited insert.
 */
package com.fs.bean;

/**
 * แถวของตาราง jtcustaddr
 */
public class JTCUSTADDRData extends TableData {

    public JTCUSTADDRData() {
        super("jtcustaddr");
    }
}

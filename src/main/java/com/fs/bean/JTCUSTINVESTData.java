/*
 * Names the jtcustinvest table, the target of the inherited insert.
 */
package com.fs.bean;

/**
 * แถวของตาราง jtcustinvest
 */
public class JTCUSTINVESTData extends TableData {

    public JTCUSTINVESTData() {
        super("jtcustinvest");
    }
}

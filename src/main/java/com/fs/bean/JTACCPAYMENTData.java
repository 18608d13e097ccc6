/*
 * Names the jtaccpayment table for the inherited setValue and insert.
 */
package com.fs.bean;

/**
 * แถวของตาราง jtaccpayment
 */
public class JTACCPAYMENTData extends TableData {

    public JTACCPAYMENTData() {
        super("jtaccpayment");
    }
}

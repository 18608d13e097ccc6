/*
 * Binds a TableData row to jtcustbrk, so insert writes there.
 */
package com.fs.bean;

/**
 * แถวของตาราง jtcustbrk
 */
public class JTCUSTBRKData extends TableData {

    public JTCUSTBRKData() {
        super("jtcustbrk");
    }
}

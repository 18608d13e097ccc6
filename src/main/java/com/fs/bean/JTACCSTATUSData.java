/*
 * Binds a TableData row to jtaccstatus; it has no typed accessors.
 */
package com.fs.bean;

/**
 * แถวของตาราง jtaccstatus
 */
public class JTACCSTATUSData extends TableData {

    public JTACCSTATUSData() {
        super("jtaccstatus");
    }
}

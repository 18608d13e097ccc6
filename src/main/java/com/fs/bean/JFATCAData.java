/*
 * Binds a TableData row to the jfatca table, so insert writes there.
 */
package com.fs.bean;

/**
 * แถวของตาราง jfatca
 */
public class JFATCAData extends TableData {

    public JFATCAData() {
        super("jfatca");
    }
}

package com.fs.bean;

/**
 * แถวของตาราง jtcustdetail
 */
public class JTCUSTDETAILData extends TableData {

    public JTCUSTDETAILData() {
        // Table name goes unquoted into insert SQL, so it must stay a plain identifier.
        super("jtcustdetail");
    }
}

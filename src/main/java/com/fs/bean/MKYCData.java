package com.fs.bean;

/**
 * แถวของตาราง mkyc
 */
public class MKYCData extends TableData {

    public MKYCData() {
        super("mkyc");
    }
}

package com.fs.bean;

/**
 * แถวของตาราง tcustscoredetail
 */
public class TCUSTSCOREDETAILData extends TableData {

    public TCUSTSCOREDETAILData() {
        super("tcustscoredetail");
    }
}

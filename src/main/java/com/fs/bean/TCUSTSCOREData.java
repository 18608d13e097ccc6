package com.fs.bean;

/**
 * แถวของตาราง tcustscore
 */
public class TCUSTSCOREData extends TableData {

    public TCUSTSCOREData() {
        super("tcustscore");
    }
}

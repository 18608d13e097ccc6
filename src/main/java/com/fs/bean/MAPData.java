/*
 * Row for map with getters over the column map. After insert clears the values, each getter
 * returns an empty string.
 */
package com.fs.bean;

/**
 * แถวของตาราง map
 */
public class MAPData extends TableData {

    public MAPData() {
        super("map");
    }

    public String getBranch() {
        return getString("branch");
    }

    public String getCustacct() {
        return getString("custacct");
    }

    public String getMktid() {
        return getString("mktid");
    }
}

/*
 * Read-only view of a jtcust row. Each getter returns the stored value's text, or an empty string
 * when the column was never set, so callers never get null. Keys are lowercase because set
 * lowercases them.
 */
package com.fs.bean;

/**
 * แถวของตาราง jtcust
 */
public class JTCUSTData extends TableData {

    public JTCUSTData() {
        super("jtcust");
    }

    public String getBranch() {
        return getString("branch");
    }

    public String getEtitle() {
        return getString("etitle");
    }

    public String getEname() {
        return getString("ename");
    }

    public String getEsurname() {
        return getString("esurname");
    }

    public String getTtitle() {
        return getString("ttitle");
    }

    public String getTname() {
        return getString("tname");
    }

    public String getTsurname() {
        return getString("tsurname");
    }

    public String getMktid() {
        return getString("mktid");
    }
}

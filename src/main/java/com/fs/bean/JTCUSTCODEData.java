/*
 * Row for jtcustcode whose typed setters only fill the column map. insert later writes that map as
 * one row and clears it.
 */
package com.fs.bean;

import java.math.BigDecimal;

/**
 * แถวของตาราง jtcustcode
 */
public class JTCUSTCODEData extends TableData {

    public JTCUSTCODEData() {
        super("jtcustcode");
    }

    public void setBranch(String s) {
        set("branch", s);
    }

    public void setEfullname(String s) {
        set("efullname", s);
    }

    public void setLfullname(String s) {
        set("lfullname", s);
    }

    public void setMktid(String s) {
        set("mktid", s);
    }

    /**
     * Kept as a BigDecimal, not text, so insert binds it through setObject as a number.
     */
    public void setAppcreditline(BigDecimal d) {
        set("appcreditline", d);
    }
}

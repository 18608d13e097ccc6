/*
 * Row for mapa whose typed setters only feed the column map. insert writes that map as one row and
 * then clears it.
 */
package com.fs.bean;

/**
 * แถวของตาราง mapa
 */
public class MAPAData extends TableData {

    public MAPAData() {
        super("mapa");
    }

    public void setApplicationid(String s) {
        set("applicationid", s);
    }

    public void setAcctcode(String s) {
        set("acctcode", s);
    }

    public void setFrontname(String s) {
        set("frontname", s);
    }

    public void setMktid(String s) {
        set("mktid", s);
    }
}

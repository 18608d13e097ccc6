package com.fs.bean.util;

import java.util.Hashtable;

/**
 * ค่าของงานที่ส่งต่อให้ process: section ของ Database, โปรแกรม และตัวแปร เช่น fsSystemDate
 */
public class GlobalBean {

    private String fsSection = null;
    private String fsProg = null;
    /**
     * Hashtable rejects null, so setFsVar with a null name or value throws NullPointerException.
     */
    private Hashtable<String, String> fsVar = new Hashtable<String, String>();

    public void setFsSection(String s) {
        this.fsSection = s;
    }

    public void setFsProg(String s) {
        this.fsProg = s;
    }

    public void setFsVar(String name, String value) {
        fsVar.put(name, value);
    }

    /**
     * ส่งคืน ตัวแปร หรือ null
     * @param name
     * @return
     */
    public String getFsVar(String name) {
        return fsVar.get(name);
    }
}

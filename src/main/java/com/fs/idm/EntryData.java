package com.fs.idm;

import com.fs.dev.post.PostDataAdapter;

import java.util.Hashtable;
import java.util.Map;

/**
 * ข้อมูล Data ที่รับ เข้าจาก IMServer
 * @see com.fs.dev.post.PostDataAdapter
 */
public class EntryData extends PostDataAdapter {

    /** ข้อมูลใน Data */
    private Hashtable contents = null;

    /** อ้างอิง */
    private String refer = null;

    /** รหัส */
    private String code = null;

    /** Package Id และ ส่ง */
    private String packageid = null, sender = null;

    /** Key */
    private String keyable = null;

    /** ข้อความเต็ม */
    private String texts = null;

    /**
     * Constructor
     */
    public EntryData() {
        super();
    }

    /**
     * Constructor
     * @param h ข้อมูล XML Parse
     * @param sender ผู้ส่ง
     * @param packageid Package ID
     * @param texts ข้อมูลเต็ม
     */
    public EntryData(Hashtable h, String sender, String packageid, String texts) {
        super();

        this.sender = sender;
        this.packageid = packageid;
        this.texts = texts;

        // The sender, packageid and texts are set before obtain, so an extract override that reads
        // them already sees the values.
        obtain(h);
    }

    /**
     * Constructor
     * @param keyable
     */
    public EntryData(String keyable) {
        super(keyable);
        this.keyable = keyable;
    }

    /**
     * สกัด ข้อมูลจาก MAP
     * @param data
     */
    protected void extract(Map data) {
        // Both values are cast straight to String, so a non-String under "code" or "refer" throws
        // ClassCastException here; a missing key just leaves the field null.
        this.code = (String)data.get("code");
        this.refer = (String)data.get("refer");
    }

    /**
     * ส่งคืน รหัส
     * @return
     */
    public String getCode() {
        return code;
    }

    /**
     * ส่งคืน Dict
     * @see com.fs.dev.post.PostDataAdapter#getContents()
     */
    public Map getContents() {
        return this.contents;
    }

    /**
     * ส่งคืน Dict
     * @see com.fs.dev.post.PostDataAdapter#getDataInterface()
     */
    public Object getDataInterface() {
        return this.contents;
    }

    /**
     * ส่งคืน ข้อความทั้งหมด
     * @return
     */
    public String getTexts() {
        return texts;
    }

    /**
     * ส่งคืน Key
     * @return
     */
    public String getKeyable() {
        return keyable;
    }

    /**
     * ส่งคืน Package ID
     * @return
     */
    public String getPackageid() {
        return packageid;
    }

    /**
     * ส่งคืน อ้างอิง
     * @return
     */
    public String getRefer() {
        return refer;
    }

    /**
     * ส่งคืน ผู้ส่ง
     * @return
     */
    public String getSender() {
        return sender;
    }

    /**
     * รับข้อมูล XML ( parse แล้ว ) มาแตก
     * @param h
     */
    public void obtain(Hashtable h) {
        // The same Hashtable is kept, not copied, so later changes made by the caller show through
        // getContents and getDataInterface.
        this.contents = h;
        extract(h);
    }

    /**
     * ตั้งค่า ข้อความทั้งหมด
     * @param s
     */
    public void setTexts(String s) {
        this.texts = s;
    }

    /**
     * ตั้งค่า Key
     * @param s
     */
    public void setKeyable(String s) {
        this.keyable = s;
    }

    /**
     * ตั้งค่า Package Id
     * @param s
     */
    public void setPackageid(String s) {
        this.packageid = s;
    }

    /**
     * ตั้งค่า ผู้ส่ง
     * @param s
     */
    public void setSender(String s) {
        this.sender = s;
    }

    public String toString() {
        // The parent's text comes first, then sender, package and contents; keyable, code and
        // refer are left out.
        StringBuilder b = new StringBuilder(super.toString());
        b.append("{sender=");
        b.append(this.sender);
        b.append(",");
        b.append("package=");
        b.append(this.packageid);
        b.append(",");
        b.append("contents=");
        b.append(this.contents);
        b.append("}");

        return b.toString();
    }

}

package com.fs.dev.smart;

import java.util.EventObject;

/**
 * เหตุการณ์จาก IM Server: type 0 message, 1 approve, 2 request, 3 closed, 4 error, 5 critical;
 * source เป็นข้อความ
 */
public class SmartLinkEvent extends EventObject {

    private int type = 0;
    private String sender = null;
    private String packageid = null;

    /**
     * Constructor
     * @param text ข้อความ
     * @param type ประเภท
     * @param sender ผู้ส่ง
     * @param packageid Package ID ("" ถ้าไม่มี)
     */
    public SmartLinkEvent(Object text, int type, String sender, String packageid) {
        // EventObject rejects a null source, so text must not be null.
        super(text);
        this.type = type;
        this.sender = sender;
        // packageid is stored as given. IMThreadManager passes "" when there is none.
        this.packageid = packageid;
    }

    public int getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }

    public String getPackageid() {
        return packageid;
    }
}

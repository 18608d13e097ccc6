package com.fs.dev.post;

import java.util.Map;

/**
 * ข้อมูลที่ Post ได้ มีเพียง Key; Class ลูกเพิ่มข้อมูลของตัวเอง
 */
public class PostDataAdapter implements PostDataInterface {

    /** Key */
    private String keyable = null;

    public PostDataAdapter() {
    }

    /**
     * keyable may be null. DivideKeyAdapter then returns -1.
     */
    public PostDataAdapter(String keyable) {
        this.keyable = keyable;
    }

    public String getKeyable() {
        return keyable;
    }

    /**
     * ส่งคืน Dict ของข้อมูล; Adapter ไม่มีข้อมูล จึงเป็น null
     * @return
     */
    public Map getContents() {
        // Subclasses without their own contents return null, so callers must check for it.
        return null;
    }

    /**
     * ส่งคืน ข้อมูล; Adapter ส่งคืน ตัวเอง
     * @return
     */
    public Object getDataInterface() {
        return this;
    }

    /**
     * ส่งคืน ชื่อ Class แบบสั้น; Class ลูกต่อท้ายด้วยข้อมูลของตัวเอง
     */
    public String toString() {
        // Subclasses append their own fields to this name.
        return getClass().getSimpleName();
    }
}

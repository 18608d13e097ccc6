package com.fs.dev.post;

/**
 * ข้อมูลที่ Post ให้ EntryThread
 */
public interface PostDataInterface {

    /**
     * ส่งคืน Key ที่ใช้แบ่ง Thread
     * @return
     */
    public String getKeyable();
}

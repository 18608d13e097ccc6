package com.fs.idm;

import com.fs.dev.post.PostDataInterface;

import java.util.Map;

/**
 * Interface ของ Process สำหรับ EntryThread, ซึ่ง ใน EntryThread สั่งจะ execute อยู่
 * @see com.fs.idm.EntryThread
 */
public interface EntryPostInterface {

    /**
     * สั่งให้ ทำงาน
     */
    public void obtain(IMDaemon parent);

    /**
     * ทำการประมวลผล
     * @param data
     * @throws Exception
     */
    public String post(Map transientVar, PostDataInterface data) throws Exception;

    /**
     * ลบ
     */
    public void destroy();

}

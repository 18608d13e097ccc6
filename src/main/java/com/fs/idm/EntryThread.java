package com.fs.idm;

import com.fs.dev.post.PostDataInterface;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Thread ที่มี Queue สำหรับรับ Data
 * @see com.fs.dev.post.PostDataInterface
 */
public class EntryThread extends Thread {

    /** Queue */
    private BlockingQueue<PostDataInterface> queue = new ArrayBlockingQueue<PostDataInterface>(1000);

    /** DataProcess */
    private Class<? extends EntryPostInterface> processor = null;

    /** Parent */
    private IMDaemon parent = null;

    /**
     * Constructor
     * @param daemon Parent
     * @param index
     */
    public EntryThread(IMDaemon daemon, int index) {
        // Thread name is "EntryThread-" plus the daemon's simple class name and the index, e.g.
        // "EntryThread-MyDaemon-2" for a MyDaemon at index 2.
        this(daemon, "EntryThread-" + getClassName(daemon) + "-" + index);
    }

    /**
     * Constructor
     * @param name
     */
    public EntryThread(IMDaemon daemon, String name) {
        super(name);

        this.parent = daemon;
    }

    /**
     * ส่งคืน ชื่อ Class แบบสั้น
     * @param obj
     * @return
     */
    public static String getClassName(Object obj) {
        // คืนค่าเป็น Simple Class Name
        String classname = obj.getClass().getName();

        // Nested classes keep the '$' part, so a nested MyDaemon gives "Outer$MyDaemon".
        int idx = classname.lastIndexOf(".");

        if (idx > 0)
            classname = classname.substring(idx + 1);

        return classname;
    }

    /**
     * สร้าง
     * @param data
     * @return
     */
    protected Collection<PostDataInterface> createCollection(PostDataInterface data) {
        Vector<PostDataInterface> result = new Vector<PostDataInterface>(1);
        result.addElement(data);
        return result;
    }

    /**
     * สร้าง Map
     * @param data
     * @return
     */
    protected Map createTransientVar(PostDataInterface data) {
        Map result = new HashMap();

        result.put(IMDaemon.class.getName(), parent);

        return result;
    }

    /**
     * สั่งให้ทำงาน
     * @param data
     * @throws Exception
     */
    public void execute(Map transientVar, PostDataInterface data) throws Exception {

        // A new processor instance is made for every item, and destroy runs even when post throws,
        // so no state carries from one item to the next.
        EntryPostInterface post = getProcessor().newInstance();
        try {
            post.obtain(getParent());
            post.post(transientVar, data);
        } finally {
            post.destroy();
        }
    }

    public IMDaemon getParent() {
        return parent;
    }

    /**
     * ส่งคืน DataProcess
     * @return
     */
    public Class<? extends EntryPostInterface> getProcessor() {
        return processor;
    }

    /**
     * ส่งข้อมูล
     * @param data
     */
    public void post(PostDataInterface data) {
        try {
            // put blocks the caller once 1000 items are waiting; an interrupt during the wait is
            // printed and kept on the caller's thread, and the item is dropped.
            queue.put(data);

        } catch (Exception ex) {
            ex.printStackTrace();
            if (ex instanceof InterruptedException)
                Thread.currentThread().interrupt();
        }
    }

    /**
     * สั่งให้ทำงาน
     */
    public void run() {
        try {
            PostDataInterface data = null;

            while (true) {

                // data starts null, so the first pass only waits on take; every later pass handles
                // the item taken on the pass before.
                if (data != null) {
                    System.out.println(this + " take data : " + data);
                    try {
                        // ส่งไป Process
                        execute(createTransientVar(data), data);

                    } catch (Exception ex) {
                        // An interrupt ends the loop below; any other exception from a processor is
                        // shown, and the loop goes on with the next item.
                        if (ex instanceof InterruptedException)
                            throw ex;
                        ex.printStackTrace();

                        // แสดง Error
                        if (ex instanceof SQLException) {
                            SQLException se = (SQLException) ex;

                            System.out.println("ERROR CODE : " + se.getErrorCode());
                        }
                    }
                }

                data = queue.take();
            }

        } catch (Exception ex) {
            // An interrupt, in take or in a processor, ends this loop for good.
            ex.printStackTrace();
        }
    }

    /**
     * ตั้งค่า DataProcess
     * @param c
     */
    public void setProcessor(Class<? extends EntryPostInterface> c) {
        this.processor = c;
    }
}

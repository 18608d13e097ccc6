package com.fs.dev.smart;

/**
 * ผู้รับเหตุการณ์จาก IM Server
 */
public interface SmartLinkListener {

    /**
     * รับเหตุการณ์
     * @param event
     */
    public void notifyMessage(SmartLinkEvent event);

    /**
     * ปิดการเชื่อมต่อ IM ทั้งหมด
     */
    public void onExit();
}

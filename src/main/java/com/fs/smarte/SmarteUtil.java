package com.fs.smarte;

import com.fs.bean.misc.Trace;

/**
 * เครื่องมือของ daemon: log และรอ
 */
public class SmarteUtil {

    /** ระดับ Warning */
    public static final String WARN = "WARNING";

    /**
     * Log ข้อผิดพลาด พร้อม stack trace
     * @param ex
     * @param level
     */
    public static void showLog(Throwable ex, String level) {
        // Trace prints ex.toString(), then the trace follows on the same stream.
        Trace.write(level, ex);
        ex.printStackTrace(System.out);
    }

    /**
     * Log ข้อความ แล้วส่งคืน ข้อความเดิม
     * @param text
     * @param level
     * @return
     */
    public static String showLog(String text, String level) {
        Trace.write(level, text);
        return text;
    }

    /**
     * รอ millis มิลลิวินาที; ถูก interrupt ก็กลับทันที
     * @param millis
     */
    public static void isDelay(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // The flag is restored so the caller can still see the interrupt after the delay ends
            // early.
            Thread.currentThread().interrupt();
        }
    }
}

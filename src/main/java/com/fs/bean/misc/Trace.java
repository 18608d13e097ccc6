package com.fs.bean.misc;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log ของโปรแกรม: หนึ่งบรรทัดต่อข้อความ มีเวลาและระดับ เช่น "2016-09-09 12:35:00.000 [INFO] text"
 */
public class Trace {

    /**
     * เขียน 1 บรรทัด ลง standard output
     * @param level ระดับ เช่น INFO, DEBUG, WARNING, ERROR
     * @param text ข้อความ
     */
    public static void write(String level, Object text) {
        // A new SimpleDateFormat is made on every call because that class must not be shared
        // between threads.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        System.out.println(time + " [" + level + "] " + text);
    }

    public static void info(Object text) {
        write("INFO", text);
    }

    public static void info(Object source, String text) {
        // source must not be null. Only its class name is logged.
        write("INFO", source.getClass().getSimpleName() + ": " + text);
    }

    public static void debug(String text) {
        write("DEBUG", text);
    }

    public static void error(Object source, Throwable ex) {
        write("ERROR", source.getClass().getSimpleName() + ": " + ex);
        // The stack trace goes to standard output so it stays next to the log line.
        ex.printStackTrace(System.out);
    }
}

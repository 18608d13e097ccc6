package com.fs.bean.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * จัดรูปแบบค่า
 */
public class BeanFormat {

    /**
     * วันที่ ตาม pattern ของ SimpleDateFormat เช่น yyyy/MM/dd
     * @param date
     * @param pattern
     * @return
     */
    public String formatDate(Date date, String pattern) {
        // A new formatter on each call. It uses the default locale and time zone.
        return new SimpleDateFormat(pattern).format(date);
    }
}

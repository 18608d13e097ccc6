package com.fs.bean.util;

/**
 * แปลงข้อความ Thai ระหว่าง Unicode กับ native (TIS-620: ไบต์ 0xA1-0xFB เก็บเป็น char 0-255)
 * TIS-620 0xA1-0xDA = U+0E01-U+0E3A และ 0xDF-0xFB = U+0E3F-U+0E5B; ตัวอื่นคงเดิม
 */
public class BeanUtility {

    /** ระยะห่างระหว่าง Unicode Thai กับ TIS-620 */
    private static final int OFFSET = 0x0E00 - 0xA0;

    /**
     * Unicode เป็น native
     * @param text
     * @return
     */
    public static String unicodeToNative(String text) {
        // text must not be null.
        StringBuilder result = new StringBuilder(text.length());
        // Example: U+0E01 minus OFFSET 0x0D60 gives 0xA1. Characters outside both ranges pass
        // through.
        for (char c : text.toCharArray())
            result.append(isThai(c, 0x0E01, 0x0E3A, 0x0E3F, 0x0E5B) ? (char) (c - OFFSET) : c);
        return result.toString();
    }

    /**
     * native เป็น Unicode
     * @param text
     * @return
     */
    public static String nativeToUnicode(String text) {
        StringBuilder result = new StringBuilder(text.length());
        // Reverse: 0xA1 plus 0x0D60 gives U+0E01. 0xDB-0xDE are outside both ranges and stay
        // unchanged.
        for (char c : text.toCharArray())
            result.append(isThai(c, 0xA1, 0xDA, 0xDF, 0xFB) ? (char) (c + OFFSET) : c);
        return result.toString();
    }

    private static boolean isThai(char c, int from, int to, int from2, int to2) {
        return (c >= from && c <= to) || (c >= from2 && c <= to2);
    }
}

package com.fs.bean.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * ตัวแปร Global จาก global_config.xml บน classpath (รูปแบบ XML ของ java.util.Properties)
 */
public class GlobalVariable {

    /** ค่าที่อ่านจาก global_config.xml */
    private static Properties variables = null;

    /**
     * ส่งคืน ค่าของชื่อนั้น หรือ null ถ้าไม่มี
     * @param name เช่น CTDB_URL
     * @return
     */
    public static synchronized Object getVariable(String name) {
        // Loaded once, on the first call. synchronized makes concurrent first calls read the file
        // only once.
        if (variables == null) {
            Properties props = new Properties();
            try (InputStream in = GlobalVariable.class.getResourceAsStream("/global_config.xml")) {
                props.loadFromXML(in);
            } catch (Exception ex) {
                throw new IllegalStateException("global_config.xml can not be read from the class path", ex);
            }
            // Assigned only after a full load, so a failed read throws again on the next call and
            // retries the load.
            variables = props;
        }
        return variables.getProperty(name);
    }
}

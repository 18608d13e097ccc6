package com.fs.bean.misc;

import com.fs.bean.util.GlobalVariable;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * เปิด JDBC Connection ตามค่าใน global_config.xml
 */
public class DBConnection {

    /**
     * Connection จาก DRIVER, URL, USER และ PASSWORD
     * @return
     * @throws Exception
     */
    public static Connection getConnection() throws Exception {
        // An empty prefix reads the plain keys DRIVER, URL, USER and PASSWORD.
        return connect("");
    }

    /**
     * Connection จาก section_DRIVER, section_URL, section_USER และ section_PASSWORD
     * @param section เช่น CTDB
     * @return
     * @throws Exception
     */
    public static Connection getConnection(String section) throws Exception {
        return connect(section + "_");
    }

    private static Connection connect(String prefix) throws Exception {
        String driver = (String) GlobalVariable.getVariable(prefix + "DRIVER");
        // DRIVER is optional. Without it, DriverManager must find a driver from the URL alone.
        if (driver != null)
            Class.forName(driver);
        // Missing URL, USER or PASSWORD keys are passed as null.
        return DriverManager.getConnection((String) GlobalVariable.getVariable(prefix + "URL"),
                (String) GlobalVariable.getVariable(prefix + "USER"), (String) GlobalVariable.getVariable(prefix + "PASSWORD"));
    }
}

package com.fs.interfaces;

/**
 * ส่งคืน Version ของ Class
 */
public interface VersionInterface {

    /**
     * ส่งคืน Revision
     * @return
     */
    public String fetchVersion();
}

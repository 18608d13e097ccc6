package com.fs.interfaces;

/**
 * Change log ของ package และ Revision ล่าสุด
 */
public interface VersionDefinitionInterface {

    /**
     * ส่งคืน Change log
     * @return
     */
    public String fetchDefinition();

    /**
     * ส่งคืน Revision ล่าสุด
     * @return
     */
    public String fetchVersion();
}

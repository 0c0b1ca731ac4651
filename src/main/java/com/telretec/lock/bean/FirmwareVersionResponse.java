/*
 * Response holding version, url and crc16 as strings, which are read through getters only.
 */
package com.telretec.lock.bean;

public class FirmwareVersionResponse {

    /**
     * version : 1.05
     * url : 固件下载地址
     * crc16 : 固件的CRC16校验值
     */

    String version;
    String url;
    String crc16;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getCrc16() {
        return crc16;
    }
}

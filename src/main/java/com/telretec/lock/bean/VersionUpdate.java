/*
 * Response holding the app version code and url, both kept as strings.
 */
package com.telretec.lock.bean;

/**
 * App 版本更新信息（GET_VERSION 的返回）
 */
public class VersionUpdate {

    /**
     * code : 2
     * url : 安装包下载地址
     */

    String code;
    String url;

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}

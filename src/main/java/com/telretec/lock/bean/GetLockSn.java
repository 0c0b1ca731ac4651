/*
 * Wraps a single lock serial number string, such as 00000100.
 */
package com.telretec.lock.bean;

public class GetLockSn {


    /**
     * sn : 00000100
     */

    String sn;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}

package com.telretec.lock.bean;

public class SavaLockDataBean {


    /**
     * Success : true
     * Msg :
     * Code : 100
     * Data : 1
     */

    public boolean Success;
    public String Msg;
    public int Code;
    /**
     * Data is an int here, unlike the string Data in ResponseEntity.
     */
    public int Data;
}

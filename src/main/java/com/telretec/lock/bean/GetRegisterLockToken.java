/*
 * Lock registration data for a user: serial, counter, temporary key and its lifetime, plus app
 * token, address and extras.
 */
package com.telretec.lock.bean;

public class GetRegisterLockToken {

    /**
     * mid : 1
     * sn : 00000032
     * cntr : 01
     * tempk :
     * tempklife : 240
     */

    public int mid;
    public String sn;
    public int cntr;
    public String tempk;
    public String tempklife;

    public String apptoken; //锁临时令牌
    public String baddr;
    public String extra1;
    public String extra2;
}

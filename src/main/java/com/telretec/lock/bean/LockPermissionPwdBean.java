/*
 * Pairs a password's display name with its number; the constructor fills both, and the setters can
 * change either one later.
 */
package com.telretec.lock.bean;

public class LockPermissionPwdBean {


    /**
     * pwdName : 已授权密码1
     * pwdNumber : 密码
     */
    String pwdName;
    /**
     * Stored as an int, so any leading zeros in a typed password are lost.
     */
    int pwdNumber;

    public String getPwdName() {
        return pwdName;
    }

    public void setPwdName(String pwdName) {
        this.pwdName = pwdName;
    }

    public int getPwdNumber() {
        return pwdNumber;
    }

    public void setPwdNumber(int pwdNumber) {
        this.pwdNumber = pwdNumber;
    }

    public LockPermissionPwdBean(String pwdName, int pwdNumber) {
        this.pwdName = pwdName;
        this.pwdNumber = pwdNumber;
    }
}

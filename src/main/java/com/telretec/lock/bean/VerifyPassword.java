package com.telretec.lock.bean;

public class VerifyPassword {
    /**
     * mid : 6
     * token :
     * oldpwd : 旧密码
     */

    public int mid;
    public String token;
    /**
     * Current password, checked against the session given by mid and token.
     */
    public String oldpwd;
}

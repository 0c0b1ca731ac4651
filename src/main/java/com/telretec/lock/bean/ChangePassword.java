package com.telretec.lock.bean;

/**
 * Request body. oldpwd and newpwd travel with the session mid and token.
 */
public class ChangePassword {

    /**
     * mid : 315
     * token :
     * oldpwd : 旧密码
     * newpwd : 新密码
     */

    public int mid;
    public String token;
    public String oldpwd;
    public String newpwd;
}

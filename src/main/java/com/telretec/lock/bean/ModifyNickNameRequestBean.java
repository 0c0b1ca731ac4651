/*
 * Carries the user id and token along with the lock id whose nickname is to be replaced by
 * nickname.
 */
package com.telretec.lock.bean;

/**
 * 修改锁昵称的请求bean
 */
public class ModifyNickNameRequestBean {

    /**
     * mid : 419
     * token :
     * lockid : 26212
     * nickname :
     */
    public int mid;
    public String token;
    public int lockid;
    public String nickname;

}

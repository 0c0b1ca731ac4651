/*
 * Request body naming one lock password to remove: lockid picks the lock, type and pwdcontent pick
 * the password, and mid and token go along with them. There are only setters, so code outside the
 * package can write these fields but not read them.
 */
package com.telretec.lock.bean;

public class DeleteLockPwd {

    /**
     * mid : 4
     * token :
     * lockid : 1
     * type : 1
     * pwdcontent : 3
     */

    int mid;
    String token;
    int lockid;
    int type;
    String pwdcontent;

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLockid(int lockid) {
        this.lockid = lockid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPwdcontent(String pwdcontent) {
        this.pwdcontent = pwdcontent;
    }
}

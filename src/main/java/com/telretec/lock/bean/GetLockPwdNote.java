/*
 * Serves both directions for a lock password note. As a request, the setters fill mid, token,
 * lockid, pwdtype, pwdcontent and note. As a returned list item, only pwdtype, pwdcontent and note
 * can be read back, because mid, token and lockid have no getters.
 */
package com.telretec.lock.bean;

/**
 * 锁密码备注：获取/修改备注的请求体，也是获取备注返回的列表项
 */
public class GetLockPwdNote {

    /**
     * mid : 4
     * token :
     * lockid : 1
     * pwdtype : 1
     * pwdcontent : 1,2,3
     * note : 备注
     */

    int mid;
    String token;
    int lockid;
    int pwdtype;
    String pwdcontent;
    String note;

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLockid(int lockid) {
        this.lockid = lockid;
    }

    public int getPwdtype() {
        return pwdtype;
    }

    public void setPwdtype(int pwdtype) {
        this.pwdtype = pwdtype;
    }

    public String getPwdcontent() {
        return pwdcontent;
    }

    public void setPwdcontent(String pwdcontent) {
        this.pwdcontent = pwdcontent;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}

/*
 * Request body that names one lock by lockid and sends mid and token with it; the class has
 * setters only.
 */
package com.telretec.lock.bean;

public class DeleteLock {

    /**
     * mid : 4
     * token :
     * lockid : 1
     */

    int mid;
    String token;
    int lockid;

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLockid(int lockid) {
        this.lockid = lockid;
    }
}

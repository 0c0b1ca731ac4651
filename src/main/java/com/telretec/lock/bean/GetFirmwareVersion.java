/*
 * Request body carrying mid, token and the lock's lockversion string, filled through setters only.
 */
package com.telretec.lock.bean;

public class GetFirmwareVersion {

    /**
     * mid : 4
     * token :
     * lockversion : 00
     */

    int mid;
    String token;
    String lockversion;

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLockversion(String lockversion) {
        this.lockversion = lockversion;
    }
}

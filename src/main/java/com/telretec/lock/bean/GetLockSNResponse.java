/*
 * Holds a lock's serial number and type code as strings, such as 00000036 and 00, with plain
 * accessors.
 */
package com.telretec.lock.bean;

public class GetLockSNResponse {


    /**
     * locktype : 00
     * locksn : 00000036
     */

    String locksn;
    String locktype;

    public String getLocksn() {
        return locksn;
    }

    public void setLocksn(String locksn) {
        this.locksn = locksn;
    }

    public String getLocktype() {
        return locktype;
    }

    public void setLocktype(String locktype) {
        this.locktype = locktype;
    }
}

/*
 * Row model for a nearby lock: a type name and whether the lock can be paired. The no-argument
 * constructor leaves typeName null and canMatch false, for filling in through the setters.
 */
package com.telretec.lock.bean;

public class NearbyLockBean {


    /**
     * typeName : 轻松3代-语音版，普通锁
     * canMatch : true
     */

    String typeName;
    boolean canMatch;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isCanMatch() {
        return canMatch;
    }

    public void setCanMatch(boolean canMatch) {
        this.canMatch = canMatch;
    }
    public  NearbyLockBean(){}

    public NearbyLockBean(String typeName, boolean canMatch) {
        this.typeName = typeName;
        this.canMatch = canMatch;
    }
}

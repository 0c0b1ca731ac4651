/*
 * Holds one fault entry for a lock as a plain mutable object that LockFaultRecordDao maps to and
 * from a row of LOCK_FAULT_RECORD. Fields are filled through the seven-argument constructor or
 * through the setters.
 */
package com.telretec.lock.db;

public class LockFaultRecord {
    /**
     * Arguments follow the table's column order, with faulttime second after SerialNumber. This
     * matches the cursor order in LockFaultRecordDao.readEntity.
     */
    public LockFaultRecord(int L_id, String SerialNumber, String faulttime, int faulttype, int faultstatus, int remainpower, boolean isSync) {
        this.L_id = L_id;
        this.SerialNumber = SerialNumber;
        this.faulttime = faulttime;
        this.faulttype = faulttype;
        this.faultstatus = faultstatus;
        this.remainpower = remainpower;
        this.isSync = isSync;
    }

    /**
     * Leaves SerialNumber and faulttime null. Both map to NOT NULL columns, so they must be set
     * before insert.
     */
    public LockFaultRecord() {
    }

    int L_id;
    String SerialNumber;
    String faulttime;
    int faulttype;
    int faultstatus;
    int remainpower;

    public int getL_id() {
        return this.L_id;
    }

    public void setL_id(int L_id) {
        this.L_id = L_id;
    }

    public String getSerialNumber() {
        return this.SerialNumber;
    }

    public void setSerialNumber(String SerialNumber) {
        this.SerialNumber = SerialNumber;
    }

    public String getFaulttime() {
        return this.faulttime;
    }

    public void setFaulttime(String faulttime) {
        this.faulttime = faulttime;
    }

    public int getFaulttype() {
        return this.faulttype;
    }

    public void setFaulttype(int faulttype) {
        this.faulttype = faulttype;
    }

    public int getFaultstatus() {
        return this.faultstatus;
    }

    public void setFaultstatus(int faultstatus) {
        this.faultstatus = faultstatus;
    }

    public int getRemainpower() {
        return this.remainpower;
    }

    public void setRemainpower(int remainpower) {
        this.remainpower = remainpower;
    }

    public boolean getIsSync() {
        return this.isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    /**
     * Persisted as INTEGER 0 or 1, even though it is declared after the accessors.
     */
    boolean isSync;


}

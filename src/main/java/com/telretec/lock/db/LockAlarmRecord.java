/*
 * Holds one alarm entry for a lock as a plain mutable object that LockAlarmRecordDao maps to and
 * from a row of LOCK_ALARM_RECORD. It is filled either all at once through the eight-argument
 * constructor or field by field through setters.
 */
package com.telretec.lock.db;

public class LockAlarmRecord {
    /**
     * Takes values in the table's column order, which is the order LockAlarmRecordDao.readEntity
     * passes cursor values in.
     */
    public LockAlarmRecord(int l_id, String SerialNumber, int warntype, int warnstatus, String warnname, String warntime, int remainpower, boolean isSync) {
        this.l_id = l_id;
        this.SerialNumber = SerialNumber;
        this.warntype = warntype;
        this.warnstatus = warnstatus;
        this.warnname = warnname;
        this.warntime = warntime;
        this.remainpower = remainpower;
        this.isSync = isSync;
    }

    /**
     * Leaves strings null, numbers zero and isSync false. SerialNumber, warnname and warntime must
     * be set before insert, since their columns are NOT NULL.
     */
    public LockAlarmRecord() {
    }

    int l_id;
    String SerialNumber;
    int warntype;
    int warnstatus;
    String warnname;
    String warntime;
    int remainpower;

    public int getL_id() {
        return this.l_id;
    }

    public void setL_id(int l_id) {
        this.l_id = l_id;
    }

    public String getSerialNumber() {
        return this.SerialNumber;
    }

    public void setSerialNumber(String SerialNumber) {
        this.SerialNumber = SerialNumber;
    }

    public int getWarntype() {
        return this.warntype;
    }

    public void setWarntype(int warntype) {
        this.warntype = warntype;
    }

    public int getWarnstatus() {
        return this.warnstatus;
    }

    public void setWarnstatus(int warnstatus) {
        this.warnstatus = warnstatus;
    }

    public String getWarnname() {
        return this.warnname;
    }

    public void setWarnname(String warnname) {
        this.warnname = warnname;
    }

    public String getWarntime() {
        return this.warntime;
    }

    public void setWarntime(String warntime) {
        this.warntime = warntime;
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
     * Declared after the accessors but still part of every row, stored as INTEGER 0 or 1.
     */
    boolean isSync;


}

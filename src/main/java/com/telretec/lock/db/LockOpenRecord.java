/*
 * Holds one lock-opening entry as a mutable object that LockOpenRecordDao maps to and from
 * LOCK_OPEN_RECORD. Seven fields plus isSync are columns. membername is not set by the constructor
 * and has no column, so it lives only in memory and is null on each entity the DAO builds from a
 * cursor.
 */
package com.telretec.lock.db;

public class LockOpenRecord {
    /**
     * Arguments follow the column order, with mid first, matching the cursor order in
     * LockOpenRecordDao.readEntity.
     */
    public LockOpenRecord(int mid, int l_id, String SerialNumber, String membernickname, int opentype, int userType, String opentime, boolean isSync) {
        this.mid = mid;
        this.l_id = l_id;
        this.SerialNumber = SerialNumber;
        this.membernickname = membernickname;
        this.opentype = opentype;
        this.userType = userType;
        this.opentime = opentime;
        this.isSync = isSync;
    }

    public LockOpenRecord() {
    }

    int mid;
    int l_id;
    String SerialNumber;
    String membernickname;
    int opentype;
    int userType;
    String opentime;
    String membername;

    public int getMid() {
        return this.mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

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
    /**
     * membernickname is stored in the column LOR_MemberName, not in membername.
     */
    public String getMembernickname() {
        return this.membernickname;
    }
    public void setMembernickname(String membernickname) {
        this.membernickname = membernickname;
    }

    public int getOpentype() {
        return this.opentype;
    }

    public void setOpentype(int opentype) {
        this.opentype = opentype;
    }

    public int getUserType() {
        return this.userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
    /**
     * opentime is stored in the column LOR_CreateTime and kept as an unparsed string.
     */
    public String getOpentime() {
        return this.opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public boolean getIsSync() {
        return this.isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }


    /**
     * Not persisted. The in-place readEntity leaves it untouched, so a refilled entity keeps its
     * previous value.
     */
    public String getMembername() {
        return this.membername;
    }
    public void setMembername(String membername) {
        this.membername = membername;
    }
    boolean isSync;

}

/*
 * Holds one lock setting entry as a mutable object. It has a lock id L_id, SerialNumber, logtime,
 * pwdcontent, pwdtype, remainpower and an isSync flag, set all at once by the constructor or one
 * by one through setters.
 */
package com.telretec.lock.db;

public class LockSetting {
    /**
     * Assigns each argument to the field of the same name. logtime and pwdcontent are kept as
     * unparsed strings.
     */
    public LockSetting(int L_id, String SerialNumber,  String logtime, String pwdcontent, int pwdtype, int remainpower, boolean isSync) {
        this.L_id=L_id;
        this.SerialNumber =SerialNumber;
        this.logtime=logtime;
        this.pwdcontent =pwdcontent;
        this.pwdtype =pwdtype;
        this.remainpower =remainpower;
        this.isSync =isSync;
    }

    /**
     * Leaves strings null, numbers zero and isSync false until setters run.
     */
    public LockSetting() {
    }
    int L_id;
    String SerialNumber;
    String logtime;
    String pwdcontent;
    int pwdtype;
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


    public String getLogtime() {
        return this.logtime;
    }

    public void setLogtime(String logtime) {
        this.logtime = logtime;
    }

    public String getPwdcontent() {
        return this.pwdcontent;
    }

    public void setPwdcontent(String pwdcontent) {
        this.pwdcontent = pwdcontent;
    }

    public int getPwdtype() {
        return this.pwdtype;
    }

    public void setPwdtype(int pwdtype) {
        this.pwdtype = pwdtype;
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
     * Declared after the accessors, which Java allows; the constructor and setIsSync both write
     * it.
     */
    boolean isSync;


}

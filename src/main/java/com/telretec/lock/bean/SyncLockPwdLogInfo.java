/*
 * Request carrying a lock's password log entries as LockSetting rows, together with the user id,
 * token and lock serial.
 */
package com.telretec.lock.bean;

import com.telretec.lock.db.LockSetting;

import java.util.List;

public class SyncLockPwdLogInfo {


    /**
     * mid : 6
     * token :
     * sn : 96161227
     * pwdloglist :
     */

    public int mid;
    public String token;
    public String sn;
    public List<LockSetting> pwdloglist;

}

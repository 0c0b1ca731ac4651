package com.telretec.lock.bean;

import com.telretec.lock.db.LockAlarmRecord;

import java.util.List;

public class SyncLockWarnRecord {

	/**
	 * 同步锁警告记录
	 */

    /**
     * mid
     * token
     * sn	锁编号
     * warnlist	警告记录
     */

    /**
     * mid : 419
     * token :
     * sn : 00000103
     * warnlist :
     */

    public int mid;
    public String token;
    public String sn;
    /**
     * Warning entries are LockAlarmRecord rows; the sample leaves the list empty.
     */
    public List<LockAlarmRecord> warnlist;

}

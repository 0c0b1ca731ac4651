/*
 * Response model whose Data is a list of AlarmRecord entries, each carrying a warnlist of
 * LockAlarmRecord rows.
 */
package com.telretec.lock.bean;

import com.telretec.lock.db.LockAlarmRecord;

import java.util.List;

/**
 * 锁的预警记录（GET_LOCK_WARN_RECORD 的返回）
 */
public class AlarmListData {

	/**
	 * Data : [{"warnlist":[...]}]
	 */

	public List<AlarmRecord> Data;

	public List<AlarmRecord> getData() {
		return Data;
	}

	public static class AlarmRecord {

		public List<LockAlarmRecord> warnlist;

		public List<LockAlarmRecord> getWarnlist() {
			return warnlist;
		}
	}
}

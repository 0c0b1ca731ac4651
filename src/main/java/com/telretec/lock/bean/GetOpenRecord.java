/*
 * Holds the open-door records for one lock, grouped by date, with each group holding
 * LockOpenRecord rows.
 */
package com.telretec.lock.bean;

import com.telretec.lock.db.LockOpenRecord;

import java.util.List;

public class GetOpenRecord {

    public String sn;//智能锁编号
	public List<OpenlistsEntity> openlists;

	public static class OpenlistsEntity {

		public String date;
		public List<LockOpenRecord> openlist;

	}

}

/*
 * Holds the setting records for one lock, grouped by date, with each group holding LockSetting
 * rows.
 */
package com.telretec.lock.bean;

import com.telretec.lock.db.LockSetting;

import java.util.List;

public class GetConfigRecord {

	public String sn;//智能锁编号
	public List<ConfigListsEntity> configLists;

	public static class ConfigListsEntity {

		public String date;
		public List<LockSetting> configList;

	}

}

/*
 * Push payload model in which t carries the push type and j carries the invitation's user, lock
 * and validity window.
 */
package com.telretec.lock.bean;

/**
 * 用于解析推送信息
 */
public class NotificationInfo
{
	public String t;//推送的类型

	public ExtraInfo j;//推送类型是6时，拿到邀请授权信息，做确认绑定锁的相关操作

	/**
	 * Not static, so an ExtraInfo can only be created through an enclosing NotificationInfo
	 * instance.
	 */
	public class ExtraInfo
	{
		public int mid;
		public int validtimetype;
		public String sn;
		public String starttime;
		public String endtime;
		public String validweek;
		public String jzvalidtime;
		public int lockid;
	}
}

package com.telretec.lock.bean;

public class SyncLockHighSet {

	/**
	 * 同步锁高级设置
	 */

    /**
     * mid
     * token
     * sn	锁编号
     * volume	音量大小
     * djtype	双重认证模式开关状态
     * language	语言模式开关状态
     */

    public int mid;
    public String token;
    public String sn;
    public int volume;
    public int djtype;
    public int language;
    /**
     * From here on the fields have no note; all are sent as ints.
     */
    public int ccstatus;
    public int safetype;
    public int fcbj;
    public int tbydset;
    public int gbatype;
    public int tdtype;
}

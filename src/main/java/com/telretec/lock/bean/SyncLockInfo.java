package com.telretec.lock.bean;

public class SyncLockInfo {

	/**
	 * 同步锁信息
	 */

    /**
     * mid
     * token
     * sn	锁编号
     * status	状态
     * dzfs	电子方式
     * fsstatus	防撬状态
     * ysstatus	音锁状态
     * yscrstatus	隐私开关状态
     * xsstatus	显示状态
     * remainpower	电量
     * fckg	反反锁开关状态
     * wxbversion	无线板版本
     * fbversion	副板版本号
     * zbversion	主板版本号
     */

    /**
     * mid : 419
     * token :
     * sn : 00000046
     * status : 200
     * dzfs : 201
     * fsstatus : 301
     * ysstatus : 301
     * yscrstatus : 301
     * xsstatus : 301
     * remainpower : 0
     * fckg : 301
     * wxbversion :
     * fbversion : 1.6.7.41
     * zbversion :
     */

    public int mid;
    public String token;
    public String sn;
    /**
     * Uses the same status codes as SaveLockData: 200 off, 201 pairing, 202 ready to bind.
     */
    public int status;
    public int dzfs;
    public int fsstatus;
    public int lhqstatus;
    public int ysstatus;
    public int yscrstatus;
    public int xsstatus;
    public int remainpower;
    public int fckg;
    public String wxbversion;
    public String fbversion;
    public String zbversion;


}

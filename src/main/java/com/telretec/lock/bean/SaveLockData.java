package com.telretec.lock.bean;

public class SaveLockData {

	/**
	 * mid	用户id	锁id	消息id
	 * token	用户标识符
	 * zbversion	蓝牙版本号
	 * sn	锁编号
	 * status	状态(200.蓝牙关闭,201.进入配对模式,202.配置成功可绑定)
	 * dzfs	电子方式(101.卧式,102.立式,103.远程试机)
	 * fsstatus	防撬状态
	 * ysstatus	音锁状态
	 * yscrstatus	隐私开关状态
	 * xsstatus	显示状态
	 * remainpower	电量
	 * fckg	反反锁开关状态
	 * lockid	锁id
	 * locknickname 锁昵称
	 * lhqstatus 双联锁状态(401.联动锁打开、402.联动锁关闭)
	 *	fbversion	副板版本号
	 * wxbversion	无线板版本
	 */

	/**
	 * mid : 6
	 * token :
     * modelnumber: 机身型号
	 * zbversion : 20170308
	 * sn : 00199568
	 * status : 200
	 * dzfs : 201
	 * fsstatus : 301
	 * ysstatus : 301
	 * yscrstatus : 301
	 * xsstatus : 301
	 * remainpower : 50
	 * fckg: 开关状态,默认 301
	 * lockid : 1
	 * locknickname : 智能锁
	 * lhqstatus :301
	 * fbversion :1.1.0
	 * wxbversion :
	 */

    public int mid;
    public String token;
    public String modelnumber;
    public String zbversion;
    public String sn;
    /**
     * Codes from the note: 200 Bluetooth off, 201 pairing mode, 202 configured and ready to bind.
     */
    public int status;
    public int dzfs;
    public int fsstatus;
    public int ysstatus;
    public int yscrstatus;
    public int xsstatus;
    /**
     * Battery level as a plain int, e.g. 50.
     */
    public int remainpower;
    public int fckg;
    public int lockid;
    public String locknickname;
    /**
     * 401 means the linked lock is open; 402 means it is closed.
     */
    public int lhqstatus;
    public String fbversion;
    public String wxbversion;

}

package com.telretec.lock.bean;

public class GetInviteLockData {

	/**
	 * 根据校验码换取锁临时令牌
	 * mid
	 * sn	锁编号
	 * tempk	临时密码
	 * tempklife	临时密码天数
	 * locknickname	锁昵称
	 * extra1 - extra3
	 */

    /**
     * mid : 1
     * sn : 00000100
     * cntr : 15
     * tempk :
     * tempklife : 90
     * locknickname : 房间大锁
     */

    public int mid;
    public String sn; //锁编号
    public int cntr; //时间戳
    public String tempk; //临时密码
    /**
     * Days kept as a string, e.g. "90", the same form LockInfo and GetRegisterLockToken use.
     */
    public String tempklife; //临时密码天数
    public String locknickname; //锁昵称


    public int lockid; //本地锁id
    public String apptoken; //锁临时令牌
    /**
     * Per the field list below, "1" marks a successful local download and "0" a failure.
     */
    public String extra1; //附加参数
    public String extra2; //附加参数
    public String extra3; //附加参数

    public String jzvalidtime; //兼职起始时间
    /**
     * Kept as a string here, while LockInfo holds the same field as an int.
     */
    public String validtimetype; //有效方式
    public String starttime; //开始时间
    public String endtime; //结束时间
    public String baddr;
    public String bname; //蓝牙uuid
    public String validweek; //有效周期




    /*	mid	接收方mid	sn	锁编号
    cntr	密码时间戳
    tempk	临时密码
    tempklife	临时密码天数
    locknickname锁昵称

    lockid	本地锁id
    apptoken	锁临时令牌
    extra-1	附加参数(授权中心用,为:1下载到本地成功,为：0下载到本地失败
    extra-2	附加参数
    extra-3	附加参数
    jzvalidtime	兼职有效时间 状态值
    validtimetype	有效方式(1.始终有效、2.有效时间、3.有效周期
    starttime	有效开始时间 yyyy-mm-dd hh:mm:ss
    endtime	有效结束时间 yyyy-mm-dd hh:mm:ss
    baddr	绑定地址
    bname	蓝牙uuid
    validweek	有效周
*/
}

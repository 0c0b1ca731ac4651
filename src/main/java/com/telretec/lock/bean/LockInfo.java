package com.telretec.lock.bean;

/**
 * 用于接收服务器传递过来的锁信息(由注册，添加锁操作得到)
 */
public class LockInfo {
    public int lockid; //本地锁id
    public String sn; //锁编号
    public int cntr; //时间戳
    public String tempk; //临时密码
    /**
     * Days as a string, the same as tempklife in the invite and token beans.
     */
    public String tempklife; //临时密码天数
    public String locknickname; //锁昵称

    public String apptoken; //锁临时令牌
    public String extra1; //附加参数
    public String extra2; //附加参数
    public String extra3; //附加参数

    public String jzvalidtime; //兼职起始时间
    /**
     * An int here, unlike the string validtimetype in GetInviteLockData.
     */
    public int validtimetype; //有效方式
    public String starttime; //开始时间
    public String endtime; //结束时间
    public String validweek; //有效周期
    public String tempktimestamp; //临时密码时间戳
    public String baddr; //锁物理地址
    public String bname; //蓝牙uuid
    public String buuid;
    public int invitesuccess; //授权结果(用于显示到授权列表)
}

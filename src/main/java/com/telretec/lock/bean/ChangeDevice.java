package com.telretec.lock.bean;

/**
 * Request body for switching the account to another device.
 */
public class ChangeDevice {
	/**
	 * 切换设备
	 */

    /**
     * account : 手机号
     * deviceid : 00000111
     * yzm : 验证码
     */

    public String account;
    public String deviceid;
    public String yzm;

}

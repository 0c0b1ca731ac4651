package com.telretec.lock.bean;

/**
 * 用户注册需要的bean
 */
public class Register {
	/**
	 * account : 手机号
	 * yzm : 验证码
	 * pwd : 密码
	 * nickname : 昵称
	 * registrationid : 极光设备标识符
     * deviceid : 设备IMEI号
	 */

	public String account;
	/**
	 * Verification code requested through SendValidCode with type 1, the registration type.
	 */
	public String yzm;
	public String pwd;
	public String nickname;
	public String registrationid;
	public String deviceid;
}

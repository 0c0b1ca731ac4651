package com.telretec.lock.bean;

public class GesturePassword {
	/**
	 * account : 账号
	 * sspwd : 手势密码
     * qrsspwd: 是否启动手势密码,1为启动、0为不启用
	 */
	public String account;
	public String sspwd;
	/**
	 * Switch sent as a string: "1" enables the gesture password, "0" disables it.
	 */
	public String qrsspwd;
}

/*
 * Login request carrying the account, password, JPush registration id and device id.
 */
package com.telretec.lock.bean;

public class Login {
	public String account;
	public String pwd;
	public String registrationid; //设备标识符(顾名思义，极光推送得来)
	public String deviceid; //设备IMEI码
}

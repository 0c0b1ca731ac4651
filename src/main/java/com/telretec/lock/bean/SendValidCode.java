package com.telretec.lock.bean;

/**
 * 手机验证码需要的Bean
 */
public class SendValidCode {
	/**
	 * Request for a phone verification code; type selects its purpose.
	 */
	public String account;//手机号
	public String yzm; //验证码（由系统生成）
	public int type; //验证码类型(1:注册,2：修改密码)
}

package com.telretec.lock.bean;

/**
 * Resets the login password by account alone, without mid or token.
 */
public class ResetPassword {

	/*App修改登录密码
	account
	pwd
	*/

    public String account;
    public String pwd;

}

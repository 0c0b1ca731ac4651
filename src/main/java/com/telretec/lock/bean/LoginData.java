package com.telretec.lock.bean;

import java.util.List;

public class LoginData {
	public int joinlocknum;//参与绑定的锁
	public int managelocknum;//管理绑定的锁
	public int mid;//用户id
	public String token;//用户标识符
	public String account;//用户账号
	public String nickname;//用户昵称
	public int noreadmessagenum;//未读消息数
	public String sspwd;//手势密码
	public List<LockInfo> jlock;
	/**
	 * Both lists share the LockInfo shape; either stays null when the server omits it.
	 */
	public List<LockInfo> mlock;
}

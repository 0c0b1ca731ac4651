package com.telretec.lock.bean;

/**
 * Request body for registering a lock token. All fields except mid are strings.
 */
public class RegisterLockToken {

	/**
	 * e :
	 * mid : 1
	 * token :
	 * random :
	 * bname :
	 */
	public int mid;
	public String e;
	public String token;
	public String random;
	public String bname;

}

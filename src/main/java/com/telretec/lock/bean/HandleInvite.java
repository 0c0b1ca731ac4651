package com.telretec.lock.bean;

public class HandleInvite {

	/*处理邀请授权
	msgid
	mid	登录用户mid
	token
	type	0为拒绝，1为同意授权
	 */

    /**
     * msgid : 1663
     * mid : 419
     * token :
     * type : 1
     */

    public int msgid;
    public int mid;
    public String token;
    /**
     * 0 rejects the invitation; 1 accepts it and grants access.
     */
    public int type;

}

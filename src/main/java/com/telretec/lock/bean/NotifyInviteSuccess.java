package com.telretec.lock.bean;

public class NotifyInviteSuccess {

	/*邀请授权成功
	token	令牌
	mid	用户id
	lockid	锁id
     */

    /**
     * mid : 1
     * token :
     * lockid : 1
     */

    public int mid;
    public String token;
    /**
     * The lock whose invitation completed, sent with the caller's mid and token.
     */
    public int lockid;

}

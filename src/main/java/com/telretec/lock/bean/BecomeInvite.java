package com.telretec.lock.bean;

public class BecomeInvite {

	/*
	申请成为邀请者
	mid
	token
	lockid
	byqmid	被邀请人mid
	*/

    /**
     * mid : 1
     * token :
     * lockid : 1
     * byqmid : 2
     */

    public int mid;
    public String token;
    public int lockid;
    /**
     * The invited user's mid, distinct from the requesting mid above.
     */
    public int byqmid;

}

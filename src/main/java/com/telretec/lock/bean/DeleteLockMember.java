package com.telretec.lock.bean;

public class DeleteLockMember {

	/**
	 * 删除锁授权人
	 *  mid
	 * token
	 * lockid
	 * bmid	被关联人mid
	 */

    /**
     * mid : 1
     * token :
     * lockid : 26217
     * bmid : 12
     */

    public int mid;
    public String token;
    public int lockid;
    /**
     * The mid of the member removed from the lock, not the caller's mid.
     */
    public int bmid;

}

package com.telretec.lock.bean;

public class MessageList {

	/**
	 * mid
	 * token
	 * pagesize	10
	 * pageindex 1
	 * */

    /**
     * mid : 419
     * token :
     * pagesize : 10
     * pageindex : 1
     */

    public int mid;
    public String token;
    /**
     * Page size and index; the sample asks for page 1 with 10 items.
     */
    public int pagesize;
    public int pageindex;

}

package com.telretec.lock.bean;

public class MessageIsRead {

	/**
	 * 批量设定消息已读
	 * mid
	 * token
	 * 消息id
	 * msgid
	 */

    /**
     * mid : 419
     * token :
     * msgid : 1729,1728,1727,1726,1725,1724,1723,1722
     */

    public int mid;
    public String token;
    /**
     * Several ids in one comma-separated string, e.g. "1729,1728".
     */
    public String msgid;


}

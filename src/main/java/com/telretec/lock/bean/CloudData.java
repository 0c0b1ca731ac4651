package com.telretec.lock.bean;

public class CloudData {
	/* 		mid	用户id	消息id
	token	用户标识符 	token
	sn	设备编号
*/

    /**
     * mid : 1
     * token :
     * pagesize : 100
     * pageindex : 1
     * sn :
     */

    public int mid;
    public String token;
    public int pagesize;
    /**
     * Page number paired with pagesize; the sample starts at 1, not 0.
     */
    public int pageindex;
    public String sn;

}

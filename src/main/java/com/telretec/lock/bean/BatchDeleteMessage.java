/*
 * Request body for deleting several messages; msgids is a comma-separated id list such as
 * 1479,1478.
 */
package com.telretec.lock.bean;

public class BatchDeleteMessage {


    /**
	 *批量删除消息
	 */

    /**
     * mid : 419
     * token :
     * msgids : 1479,1478
     */

    public int mid;
    public String token;
    public String msgids;

}

package com.telretec.lock.bean;

/**
 * Feedback request body; content and contactway are free-text strings.
 */
public class FeedBack {


    /**
     * mid : 419
     * token :
     * content : 你不错
     * contactway : 联系方式
     */

    public int mid;
    public String token;
    public String content;
    public String contactway;
}

/*
 * Envelope for cloud requests: a header with request time, transaction id and signature, plus a
 * body of any type T.
 */
package com.telretec.lock.bean;

/**
 * 云端请求组装的实体
 */
public class RequestEntity<T> {

	/**
	 * header : {"reqtime":"当前时间戳","transactionid":"随机32位流水号（注：后续接口流水号不变化）","sign":"签名"}
	 * body : json字符串组合
	 */

	public RequestHeader header;
	public T body;

	public static class RequestHeader {
		public String reqtime;
		public String transactionid;
		public String sign;

	}

}

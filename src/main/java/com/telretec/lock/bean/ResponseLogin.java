package com.telretec.lock.bean;

public class ResponseLogin {

	/**
	 * Success : true
	 * Msg :
	 * Code : 100
	 * Data : {"mid":4,"token":""}
	 */

	public boolean Success;
	public String Msg;
	public int Code;
	/**
	 * Carries the mid and token that later requests send back.
	 */
	public DataBean Data;

	public static class DataBean {
		/**
		 * mid : 4
		 * token :
		 */

		public int mid;
		public String token;
	}
}

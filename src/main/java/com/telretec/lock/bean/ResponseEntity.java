package com.telretec.lock.bean;

public class ResponseEntity {

	/**
	 * Success : true
	 * Msg :
	 * Code : 100
	 * Data : 查询成功
	 */

	public boolean Success;
	public String Msg;
	public int Code;
	/**
	 * Data is a plain string here, e.g. a status text, not an object.
	 */
	public String Data;


}

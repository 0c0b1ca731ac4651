package com.telretec.lock.bean;

/**
 * Same envelope as CommonJson, but Success is a primitive here and defaults to false.
 */
public class ResponseMessageList<T> {
	/**
	 *  Success - 是否成功
	 *  Msg - 失败原因或提示消息
	 *  Code - 消息
	 *  Data - 数据
	 */
	public boolean Success;
	public String Msg;
	public int Code;
	public T Data;
}

/*
 * Generic response wrapper in which Success, Msg and Code come with every reply and the type
 * parameter fixes what Data holds.
 */
package com.telretec.lock.bean;

/**
 * 服务器返回的json的解析模型，Data 的类型由泛型决定
 */
public class BaseEntity<T> {

	/**
	 * Success : true
	 * Msg :
	 * Code : 100
	 * Data : 数据
	 */

	public boolean Success;
	public String Msg;
	public int Code;
	public T Data;

	public boolean isSuccess() {
		return Success;
	}

	public String getMsg() {
		return Msg;
	}

	public T getData() {
		return Data;
	}
}

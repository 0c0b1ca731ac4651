/*
 * Generic envelope for server replies, holding Success, Msg, Code and a typed Data. It also has
 * two helpers: getJSONString reads a response body into text, and hasSuccess reads the Success
 * flag from that text.
 */
package com.telretec.lock.bean;

import android.util.Log;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 服务器返回的json的解析模型（用于仅区分返回数据的成功与失败）
 */
public class CommonJson<T> implements Serializable{

	private static final long serialVersionUID = -3440061414071692254L;
	public Boolean Success;
	public String Msg;
	public int Code;
	public T Data;

	public static String getJSONString(ResponseBody body) {
		String result = "";
		// An IOException is swallowed, so a failed read returns an empty string.
		try {
			result = body.string();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean hasSuccess(String JSONString) {
		boolean result = false;
		// Any parse failure or missing Success key returns false, so a malformed reply counts as a
		// failure.
		try {
			JSONObject obj=new JSONObject(JSONString);
			result=obj.getBoolean("Success");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("JSONException", "解析错误");
		}
		return result;
	}



}

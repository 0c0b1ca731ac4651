/*
 * Shows toast messages from anywhere through the application context. The four text methods share
 * one Toast, built on first use, so a new message replaces the text of that same toast instead of
 * queuing another. The shared toast keeps the duration given when it was first built, because
 * later calls only set its text. showToastView builds a new toast from a custom layout on each
 * call and centers it on screen.
 */
package com.telretec.lock.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;

public class ToastUtil {

	private static Toast toast;
	/**
	 * While this is true, showShortToastDebug behaves exactly like showShortToast; set to false,
	 * that method does nothing.
	 */
	private static boolean isDebug = true;

	public static void showShortToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(MyApplication.mContext, text,
					Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}

	public static void showShortToastDebug(String text) {
		if (isDebug) {
			if (toast == null) {
				toast = Toast.makeText(MyApplication.mContext, text,
						Toast.LENGTH_SHORT);
			}
			toast.setText(text);
			toast.show();
		}
	}

	public static void showLongToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(MyApplication.mContext, text,
					Toast.LENGTH_LONG);
		}
		toast.setText(text);
		toast.show();
	}

	public static void showToast(String text, int time) {
		if (toast == null) {
			toast = Toast.makeText(MyApplication.mContext, text, time);
		}
		toast.setText(text);
		toast.show();
	}

	public static void showToastView(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		TextView textView = (TextView) view.findViewById(R.id.toast);
		textView.setText(text);
		Toast mToast = new Toast(context);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER, 0, 0);//居中显示
		mToast.show();
	}
}

/*
 * A WebViewActivity under its own class name, adding no code of its own.
 */
package com.telretec.lock.ui.activity.usercenter;

public class WebViewFromRegisterActivity extends WebViewActivity {
}

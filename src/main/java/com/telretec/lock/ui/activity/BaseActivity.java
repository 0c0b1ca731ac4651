/*
 * Shared base for the app's screens. On creation, each instance registers with EventBus, the
 * AppManager and its own Bluetooth broadcast receiver. onDestroy undoes all three and also cancels
 * OkHttp requests tagged with the activity. onStop and onResume together measure how long the app
 * was in the background, and they start the gesture login screen after 5 s or more, except on the
 * five screen types listed in isGesture. Push texts arrive as PushMessageEvent on the main thread:
 * one text closes dialogs, one logs out, and any other text is shown in a reusable alert dialog.
 */
package com.telretec.lock.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.broadcast.BlueToothBroadcast;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.event.PushMessageEvent;
import com.telretec.lock.manager.AppManager;
import com.telretec.lock.ui.activity.lockdetail.AdvanceSettingActivity;
import com.telretec.lock.ui.activity.login.LoginActivity;
import com.telretec.lock.ui.activity.login.LoginForgetPWDActivity;
import com.telretec.lock.ui.activity.login.LoginGestureLockLoginActivity;
import com.telretec.lock.ui.activity.login.LoginResetPwdActivity;
import com.telretec.lock.ui.activity.login.RegisterActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterInputVerifyCodeActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterLockDetailActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterMessageActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterMessageDetailsActivity;
import com.telretec.lock.ui.activity.usercenter.WebViewFromRegisterActivity;
import com.telretec.lock.utils.AppUtils;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.lzy.okhttputils.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FragmentActivity implements TitleBar.TitleBarListener {
    private static final int GESTURE_PWD_DELAY_TIME = 5000; // 5秒
    /**
     * Per-instance flag. onStop clears it only when the whole app has left the foreground, and
     * onResume sets it again only on screens that pass isGesture, so excluded screens keep it
     * false.
     */
    public boolean isForeground = true;
    /**
     * Wall-clock time in milliseconds of the last onStop that found the app in the background;
     * onResume compares it against GESTURE_PWD_DELAY_TIME.
     */
    private long stopTime;

    public ProgressDialog progressDialog;
    public NormalAlertDialog alertDialog;

    private BlueToothBroadcast blueToothBroadcast;

    /**
     * Set from the "notification" extra of each intent delivered through onNewIntent and forwarded
     * to the gesture login screen, so it holds the value from the last such intent.
     */
    private boolean isFromNotification;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so stopped screens further back in the stack still
        // receive PushMessageEvent and MessageEvent.
        EventBus.getDefault().register(this);
        AppManager.getAppManager().addActivity(this);

        progressDialog = new ProgressDialog(this);

        blueToothBroadcast = new BlueToothBroadcast();
        // Each instance owns a separate receiver with the filter from makeFilters; onDestroy
        // unregisters it.
        registerReceiver(blueToothBroadcast, makeFilters());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isFromNotification = intent.getBooleanExtra("notification", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: stopped at 100000 ms and resumed at 104000 ms gives 4000 ms, below 5000, so no
        // lock screen appears; resumed at 106000 ms gives 6000 ms, and the gesture login screen
        // starts. Either way isForeground is reset, so a later resume while the app stays in the
        // foreground skips the check.
        if (!isForeground) {
            if (isGesture()) {
                isForeground = true;
                long cuurentTime = System.currentTimeMillis();
                if (cuurentTime - stopTime >= GESTURE_PWD_DELAY_TIME) {
                    Intent intent = new Intent(this, LoginGestureLockLoginActivity.class);
                    intent.putExtra("notification", isFromNotification);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * True for every screen except the five types listed; only those five skip the gesture lock
     * when the app returns to the foreground.
     */
    private boolean isGesture() {
        return !(this instanceof WebViewFromRegisterActivity) && !(this instanceof LoginResetPwdActivity)
                && !(this instanceof LoginForgetPWDActivity) && !(this instanceof RegisterActivity)
                && !(this instanceof UserCenterInputVerifyCodeActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping one screen while another of the app's screens is shown leaves both fields
        // unchanged, so moving between screens never triggers the lock.
        if (!AppUtils.isAppOnForeground(this)) {
            stopTime = System.currentTimeMillis();
            isForeground = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppManager.getAppManager().finishActivity(this);
        // Cancels pending OkHttp requests tagged with this activity, so their callbacks do not run
        // after it is gone.
        OkHttpUtils.getInstance().cancelTag(this);

        unregisterReceiver(blueToothBroadcast);
        progressDialog.dismiss();
        // InitPushDialog builds alertDialog only on the first push shown, so it may still be null
        // here.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Empty TitleBar callbacks; subclasses override the ones they use.
     */
    @Override
    public void onClickTitle(View view) {
    }

    @Override
    public void onClickLeft(View view) {
    }

    @Override
    public void onClickRight(View view) {
    }

    /**
     * Every registered screen receives each event in turn on the main thread. "取消" dismisses this
     * screen's dialog and "退出登录" logs out. On the two message screens, any other text becomes a
     * "取消" broadcast instead of a dialog; on all other screens the text is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onShowPushMessageDialog(PushMessageEvent messageEvent) {
		if (messageEvent.getMessage().equals("取消")) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}

		} else if (messageEvent.getMessage().equals("退出登录")) {
			// exitLogin clears isLogin, so of all the screens receiving the same event, only the
			// first one handled shows the toast and logs out.
			if (MyApplication.getInstance().isLogin) {
				ToastUtil.showShortToast("无效令牌，请重新登录");
				exitLogin();
			}

		} else if (this instanceof UserCenterMessageActivity || this instanceof UserCenterMessageDetailsActivity){
			// Posting "取消" makes every registered screen, this one included, dismiss its push
			// dialog.
			EventBus.getDefault().post(new PushMessageEvent("取消"));
		}
		else {

			String pushMessage = messageEvent.getMessage();
			InitPushDialog(pushMessage);
		}
	}

    /**
     * 推送弹框
     */
    private void InitPushDialog(String contentStr) {
        // One dialog per activity is built on first use and then reused; later pushes only replace
        // its content text.
        if (alertDialog == null) {
            alertDialog = new NormalAlertDialog.Builder(this).setTitleVisible(false).setHeight(0.2f).setWidth(0.7f)
                    .setContentText(contentStr).setContentTextSize(14).setContentTextColor(R.color.blackword)
                    .setLeftButtonText("取消").setRightButtonText("查看详情").setLeftButtonTextColor(R.color.blueword_0076ff)
                    .setRightButtonTextColor(R.color.blueword_0076ff).setButtonTextSize(14)
                    .setCanceledOnTouchOutside(false).setOnclickListener(new DialogOnClickListener() {

                        @Override
                        public void clickRightButton(View view) {
							// An otaType of "6" is consumed here by setting it to "-1", so the
							// next click takes the message-list branch. On the three screens
							// checked below, the dialog is only closed and "取消" is broadcast; on
							// any other screen, UserCenterActivity is opened.
							if ("6".equals(MyApplication.getInstance().otaType)) {
								MyApplication.getInstance().otaType = "-1";
								if (BaseActivity.this instanceof UserCenterActivity
										|| BaseActivity.this instanceof AdvanceSettingActivity|| BaseActivity.this instanceof UserCenterLockDetailActivity) {
									alertDialog.dismiss();
									EventBus.getDefault().post(new PushMessageEvent("取消"));

								} else {
									Intent intent = new Intent(BaseActivity.this, UserCenterActivity.class);
									startActivity(intent);
									alertDialog.dismiss();
								}
							} else if (!(BaseActivity.this instanceof UserCenterMessageActivity)) {
								Intent intent = new Intent(BaseActivity.this, UserCenterMessageActivity.class);
								startActivity(intent);
								alertDialog.dismiss();
								EventBus.getDefault().post(new PushMessageEvent("取消"));
							}
                        }

                        @Override
                        public void clickLeftButton(View view) {
                            // Dismisses locally and then broadcasts "取消", so the same push dialog
                            // closes on every other open screen too.
                            alertDialog.dismiss();
                            EventBus.getDefault().post(new PushMessageEvent("取消"));

                        }
                    }).build();
        }
        alertDialog.setContentText(contentStr);
        alertDialog.show();
    }

    private void exitLogin() {
        // Cleared first so that other subscribers of the same logout event skip it. The login
        // screen is started and the Bluetooth GATT connection closed before AppManager finishes
        // the tracked activities.
        MyApplication.getInstance().isLogin = false;
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        startActivity(intent);
        BleManager.getInstance().manualCloseBluetoothGatt();
        AppManager.getAppManager().finishAllActivity();
        LogUtils.e("TestDebug", "退出成功");
    }

    /**
     * Adapter-state, device-ACL and A2DP connection-state actions that BlueToothBroadcast receives
     * while this screen exists.
     */
    private static IntentFilter makeFilters() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");

        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");

        return intentFilter;
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShowMessageEventBase(MessageEvent messageEvent) {
		// Type 10 closes the progress dialog created in onCreate. EventBus also calls subclass
		// handlers such as MainActivity.onShowMessageEvent for the same event, and those handle
		// the other types.
		if (messageEvent.getMessageType() == 10) {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
	}


}

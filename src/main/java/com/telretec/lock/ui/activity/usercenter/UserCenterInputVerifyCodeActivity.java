/*
 * Lets the user type a six-digit verification code on a custom keypad for the account passed in
 * the intent. Type 1 recovers a password: it starts the resend countdown on entry, and Next checks
 * the code with the server and then opens the reset-password screen. Type 2 changes the device: it
 * requests a code on entry, and Next sends the code with the device serial. The keypad edits a
 * PayEditText, whose finished and backspace events keep inputYzm current. A CountDownTimer
 * disables the send button for 60 seconds after each countdown start.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.R;
import com.telretec.lock.bean.ChangeDevice;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SendValidCode;
import com.telretec.lock.http.API;
import com.telretec.lock.http.SendCode;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.login.LoginResetPwdActivity;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.keyboard.Keyboard;
import com.telretec.lock.widget.keyboard.PayEditText;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UserCenterInputVerifyCodeActivity extends BaseActivity {
    /**
     * 总倒计时60 秒，，时间间隔 1秒，
     */
    private static final int TOTAL_TIME = 60000;
    private static final int INTERVAL_TIME = 1000;

    @BindView(R.id.change_device_send_bt)
    Button changeDeviceSendBt;
    @BindView(R.id.payedittext_pay)
    PayEditText payEditText;
    @BindView(R.id.change_device_next_bt)
    Button nextBtn;
    @BindView(R.id.keyboardview_pay)
    Keyboard keyboard;
    @BindView(R.id.change_device_titlebar)
    TitleBar changeDeviceTitlebar;
    /**
     * 账号，用于发送和校验验证码
     */
    private String account;
    /**
     * 页面类型 0为默认值，
     * 1为找回密码，点击下一步校验验证码
     * 2为切换设备，进入页面时发送验证码，点击下一步切换设备
     */
    private int type;

    /**
     * Created once in onCreate, before any request, because getCodeHttp's success callback calls
     * start on it.
     */
    private TimeCount timeCount;
    /**
     * 自定义键盘值
     */
    private static final String[] KEY = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "<<", "0"};
    /**
     * 调用键盘输入后获得的输入值
     */
    private String inputYzm;
    /**
     * 网络请求
     */
    private SendCode sendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_change_device);
        // Must run before initListener, setSubView, initEvent and any timer tick, because all of
        // them use the bound views.
        ButterKnife.bind(this);
        initListener();
        //获取账号和页面类型
        account = getIntent().getStringExtra("login_acount");
        // With the default 0, neither branch here, in sendClick or in the type check in nextClick
        // matches, so no request is ever sent.
        type = getIntent().getIntExtra("codeType", 0);
        timeCount = new TimeCount(TOTAL_TIME, INTERVAL_TIME);
        // Type 1 sends no request on entry; it only starts the countdown, so the send button is
        // disabled for the first 60 seconds.
        if (type == 1) {
            timeCount.start();
        } else if (type == 2) {
            getCodeHttp(account, 2);
        }
        setSubView();
        initEvent();
    }

    /**
     * 设置监听
     */
    private void initListener() {
        changeDeviceTitlebar.setOnClickTitleBarListener(this);
    }

    /**
     * 重写左侧按钮点击事件
     *
     * @param v
     */
    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    private void setSubView() {
        keyboard.setKeyboardKeys(KEY);
    }

    @OnClick(R.id.change_device_send_bt)
    protected void sendClick() {
        if (type == 1) {
            getCodeHttp(account, 1);
        } else if (type == 2) {
            getCodeHttp(account, 2);
        }
    }

    @OnClick(R.id.payedittext_pay)
    protected void payClick() {
        Log.e("keyboardViewClick", "keyboardViewClick");
        // Nothing in this class hides the keypad again once it is shown.
        keyboard.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.change_device_next_bt)
    protected void nextClick() {
        // Checks run in order, and only a code that passes both reaches a request. Null or empty
        // shows the empty-code toast. Any other trimmed length, for example "12345", shows the
        // six-digit toast.
        if (TextUtils.isEmpty(inputYzm)) {

            ToastUtil.showShortToast(getString(R.string.str_Java_empty_Code));
        } else if (inputYzm.trim().length() != 6) {
            ToastUtil.showShortToast(getString(R.string.str_Java_6_Code));
        } else if (type == 1) {
            findPwdHttp();
        } else if (type == 2) {
            changeDeviceHttp();
        }
    }

    /**
     * 获取验证码
     */
    private void getCodeHttp(String account, int type) {
        String CODE_INTERFACE_NAME = "sendvalidcode";
        RequestEntity<SendValidCode> requsetBean = new RequestEntity<SendValidCode>();
        SendValidCode sendValidCode = new SendValidCode();
        sendValidCode.type = type;
        sendValidCode.account = account;
        requsetBean.body = sendValidCode;
        // The interface name goes into the request header built by RequestJson, while the body
        // holds the account and code type.
        requsetBean.header = RequestJson.getParameter(CODE_INTERFACE_NAME);
        OkHttpUtils.post(API.SEND_VERIFY_CODE)
                .tag(this)//
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity,
                                           Request request, @Nullable Response response) {
                        // The countdown starts only on success, so a failed send leaves the button
                        // enabled for a retry. The failure Code is turned into a string resource
                        // by API.AnalysCode and shown as a toast.
                        if (responseEntity.Success) {
                            timeCount.start();
                        } else {
                            String msg = getString(API.AnalysCode(responseEntity.Code));
                            ToastUtil.showShortToast(msg);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }


    /**
     * 切换设备
     */
    private void changeDeviceHttp() {
        String CHANGE_DEVICE_INTERFACE_NAME = "changedevice";
        RequestEntity<ChangeDevice> requsetBean = new RequestEntity<ChangeDevice>();
        ChangeDevice changeDevice = new ChangeDevice();
        changeDevice.account = account;
        // The device is identified by Build.SERIAL, sent along with the typed code.
        changeDevice.deviceid = Build.SERIAL;
        changeDevice.yzm = inputYzm;
        requsetBean.body = changeDevice;
        requsetBean.header = RequestJson.getParameter(CHANGE_DEVICE_INTERFACE_NAME);
        OkHttpUtils.post(API.CHANGE_DEVICE).tag(this)//
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity,
                                           Request request, @Nullable Response response) {
                        if (responseEntity.Success) {
                            // On success the screen closes and returns to the previous one; on
                            // failure it stays open so the user can try another code.
                            finish();
                        } else {
                            String msg = getString(API.AnalysCode(responseEntity.Code));
                            ToastUtil.showShortToast(msg);
                        }
                    }
                });
    }

    /**
     * 忘记密码验证验证码
     */
    private void findPwdHttp() {
        String FIND_PWD_VERIFY_CODE_INTERFACE_NAME = "validyzm";
        RequestEntity<SendValidCode> requsetBean = new RequestEntity<SendValidCode>();
        SendValidCode code = new SendValidCode();
        code.account = account;
        code.yzm = inputYzm;

        requsetBean.body = code;
        requsetBean.header = RequestJson.getParameter(FIND_PWD_VERIFY_CODE_INTERFACE_NAME);
        OkHttpUtils.post(API.REFIND_PWD_VERIFY_CODE)
                .tag(this)//
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity,
                                           Request request, @Nullable Response response) {
                        if (responseEntity.Success) {
                            // The account is passed on as the "account" extra, and this screen
                            // finishes so that Back from the reset screen skips the used code.
                            Intent intent = new Intent(UserCenterInputVerifyCodeActivity.this,
                                    LoginResetPwdActivity.class);
                            intent.putExtra("account", account);
                            UserCenterInputVerifyCodeActivity.this.startActivity(intent);
                            finish();
                        } else {
                            String msg = getString(API.AnalysCode(responseEntity.Code));
                            ToastUtil.showShortToast(msg);
                        }
                    }
                });
    }

    /**
     * An inner class, so its callbacks can reach changeDeviceSendBt; both callbacks are called
     * back on the thread that called start.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59400 ms left shows 59 followed by the
            // resend-after text.
            changeDeviceSendBt.setText(
                    millisUntilFinished / 1000 + getString(R.string.str_Java_resend_after));
            // Disabling on every tick keeps the button off for the whole countdown.
            changeDeviceSendBt.setEnabled(false);
        }

        @Override
        public void onFinish() {
            changeDeviceSendBt.setEnabled(true);
            changeDeviceSendBt.setText(getString(R.string.str_Java_resend));
        }

    }

    private void initEvent() {
        keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int position, String value) {
                Log.d("payEditText", value + "  " + position);
                // Appending a digit does not change inputYzm; it is set only when PayEditText
                // reports finished input.
                if (position < 11 && position != 9) { //点击0~9按钮
                    payEditText.add(value);
                } else if (position == 9) { //点击退格键
                    payEditText.remove();
                    // Copying the text again after backspace matters: a finished "123456" becomes
                    // "12345", which nextClick then rejects instead of sending the old code.
                    inputYzm = payEditText.getText();
                }
            }

        });
        payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
            @Override
            public void onInputFinished(String inputPwd) {
                Log.d("payEditText", inputPwd);
                inputYzm = inputPwd;
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks and onFinish from touching the button after the activity is
        // destroyed; the null check makes a repeated call harmless.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }
}

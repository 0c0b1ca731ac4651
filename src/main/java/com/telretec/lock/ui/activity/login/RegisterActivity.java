/*
 * Drives a phone-number sign-up screen where the user requests an SMS code, fills in code,
 * password and nickname, and submits. Tapping the code label checks the number and posts a
 * sendvalidcode request; on success a 60-second TimeCount disables the label and shows the seconds
 * left. Submitting checks every field in a fixed order and posts a register request with the
 * hashed password and device identifiers. On success it stores the returned id and token in
 * SPUtils and a User row, opens LoginGestureLockEditActivity and finishes. The tel, yzm, pwd and
 * nic fields are shared state: the click handlers fill them and the request and save methods read
 * them later.
 */
package com.telretec.lock.ui.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.Register;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.ResponseLogin;
import com.telretec.lock.bean.SendValidCode;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.usercenter.WebViewFromRegisterActivity;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.utils.RegularUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RegisterActivity extends BaseActivity {

    /**
     * Interface names passed to RequestJson.getParameter to build the header of the code request
     * and of the register request.
     */
    private final String CODE_INTERFACE_NAME = "sendvalidcode";//获取验证码接口
    private final String REGISTER_INTERFACE_NAME = "register";//注册接口
    @BindView(R.id.register_tel_et)
    EditText registerTelEt;
    @BindView(R.id.register_code_et)
    EditText registerCodeEt;
    @BindView(R.id.register_code_tv)
    TextView registerCodeTv;
    @BindView(R.id.register_pwd_et)
    EditText registerPwdEt;
    @BindView(R.id.register_nic_et)
    EditText registerNicEt;
    @BindView(R.id.register_register_bt)
    Button registerRegisterBt;
    @BindView(R.id.register_titlebar)
    TitleBar registerTitlebar;
    @BindView(R.id.user_protocol)
    TextView userProtocol;
    @BindView(R.id.user_privacy)
    TextView userPrivacy;
    /**
     * Captured from the views on each click. getCodeHttp, registerDataHttp and saveUserInfo read
     * these copies rather than the views, so saveUserInfo stores the tel from the last
     * registerClick.
     */
    private String tel, yzm, pwd, nic, deviceid, registrationid;
    /**
     * Kept so onDestroy can cancel the running countdown; it stays null until a code request
     * succeeds.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must come before intListener, because it assigns registerTitlebar; without it
        // the listener call would use a null field.
        ButterKnife.bind(this);

        intListener();
    }


    private void intListener() {
        // The activity itself listens to the title bar, so its left button reaches onClickLeft.
        registerTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        // The left title bar button just closes the screen; nothing typed is kept.
        finish();
    }

    @OnClick(R.id.register_code_tv)
    public void codeClice() {
        tel = registerTelEt.getText().toString().trim();
        // Empty input is reported first. Then anything longer than 11 characters, or failing
        // RegularUtils.isMobileSimple, gets the correct-number toast; a 12-digit entry fails the
        // length test before the pattern runs. Only a passing number triggers the request.
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_register_phone_number));
        } else if (tel.length() > 11 || !RegularUtils.isMobileSimple(tel)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_correct_phone_number));
        } else {
            getCodeHttp();
        }
    }

    @OnClick(R.id.register_register_bt)
    protected void registerClick() {

        tel = registerTelEt.getText().toString().trim();
        yzm = registerCodeEt.getText().toString().trim();
        pwd = registerPwdEt.getText().toString().trim();
        nic = registerNicEt.getText().toString().trim();
        // deviceid comes from Build.SERIAL and registrationid from JPush; both are only carried
        // into the register request.
        deviceid = Build.SERIAL;
        registrationid = JPushInterface.getRegistrationID(MyApplication.mContext);

        // Checks stop at the first failure with a single toast, in this order: phone, code,
        // password and nickname empty, then nickname over 10 characters, then password format. For
        // example, an 11-character nickname is reported even when the password format is also
        // wrong.
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_phone_number));
        } else if (TextUtils.isEmpty(yzm)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_verify_code));
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_password));
        } else if (TextUtils.isEmpty(nic)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_nickname));
        } else if (nic.length() > 10) {
            ToastUtil.showShortToast(getString(R.string.str_Java_10_nickname));
        } else if (!RegularUtils.isPassword(pwd)) {
            ToastUtil.showShortToast(getString(R.string.check_pwd));
        } else {
            registerDataHttp();
        }
    }

    @OnClick(R.id.user_protocol)
    public void userProtocol(View view) {
        // Opens the web view screen with the title and URL under the "title" and "Url" extra keys;
        // userPrivacy differs only in the string and the URL.
        Intent intent = new Intent(this, WebViewFromRegisterActivity.class);
        intent.putExtra("title", getString(R.string.user_protocol));
        intent.putExtra("Url", API.USER_PROTOCOL);
        startActivity(intent);
    }

    @OnClick(R.id.user_privacy)
    public void userPrivacy(View view) {
        Intent intent = new Intent(this, WebViewFromRegisterActivity.class);
        intent.putExtra("title", getString(R.string.user_privacy));
        intent.putExtra("Url", API.USER_PRIVACY);
        startActivity(intent);
    }

    /**
     * 短信验证码
     */
    private void getCodeHttp() {
        RequestEntity<SendValidCode> requsetBean = new RequestEntity<>();
        SendValidCode sendValidCode = new SendValidCode();
        sendValidCode.type = 0;
        sendValidCode.account = tel;
        requsetBean.body = sendValidCode;
        // The header comes from the interface name and the body carries the account;
        // RequestJson.getJsonString serializes both as the JSON post body.
        requsetBean.header = RequestJson.getParameter(CODE_INTERFACE_NAME);

        OkHttpUtils.post(API.SEND_VERIFY_CODE)//
                .tag(this)//
                .postJson(RequestJson.getJsonString(requsetBean))//
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // Success starts a new 60000 ms timer ticking every 1000 ms, so the label
                        // counts down from about 60 and re-enables after a minute. On failure the
                        // Code is mapped through API.GetCodeString and shown as a long toast, and
                        // the label stays enabled for an immediate retry.
                        if (responseEntity.Success) {
                            timeCount = new TimeCount(60000, 1000);
                            timeCount.start();
                        } else {
                            String msg = API.GetCodeString(responseEntity.Code);
                            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Leaves error handling entirely to DialogCallback.
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    /**
     * 注册数据
     */
    private void registerDataHttp() {
        RequestEntity<Register> registerRequestEntity = new RequestEntity<>();
        Register register = new Register();
        register.account = tel;
        // The password goes out as the MD5Util.MD5 result of the trimmed input; account, nickname
        // and code are sent as typed.
        register.pwd = MD5Util.MD5(pwd);
        register.nickname = nic;
        register.yzm = yzm;

        register.deviceid = deviceid;
        register.registrationid = registrationid;

        registerRequestEntity.body = register;
        registerRequestEntity.header = RequestJson.getParameter(REGISTER_INTERFACE_NAME);

        OkHttpUtils.post(API.URL_USER_REGISTER)//
                .tag(this)//
                .postJson(RequestJson.getJsonString(registerRequestEntity))//
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String responseData, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        // The reply is parsed by hand as a JSON object. Success, Msg and Code are
                        // all read before the branch, so each key must be present for the getAs
                        // calls to work.
                        JsonObject jsonObject = parser.parse(responseData).getAsJsonObject();

                        boolean success = jsonObject.get("Success").getAsBoolean();
                        String msg = jsonObject.get("Msg").getAsString();
                        // API.AnalysCode turns the numeric Code into a string resource id,
                        // resolved here; the text is shown only when Success is false.
                        String codeMsg = getString(API.AnalysCode(jsonObject.get("Code").getAsInt()));

                        if (success) {
                            Toast.makeText(RegisterActivity.this, getString(R.string.str_Java_register_success), Toast.LENGTH_LONG).show();

                            // The same JSON object is then mapped onto ResponseLogin to reach
                            // Data.mid and Data.token.
                            ResponseLogin responseLogin = gson.fromJson(jsonObject, ResponseLogin.class);
                            // 保存用户相关信息
                            saveUserInfo(responseLogin);

                            // 跳转到手势设置
                            Intent intent = new Intent(RegisterActivity.this, LoginGestureLockEditActivity.class);
                            // Token, user id and account are passed under the same keys that
                            // saveUserInfo writes to SPUtils.
                            intent.putExtra("app_token", responseLogin.Data.token);
                            intent.putExtra("user_id", responseLogin.Data.mid);
                            intent.putExtra("login_acount", tel);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                            // Finishing removes the filled form from the back stack once the next
                            // screen is started.
                            finish();
                        } else {
                            // 失败了
                            Toast.makeText(RegisterActivity.this, codeMsg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });

    }

    /**
     * 保存用户相关信息
     */
    private void saveUserInfo(ResponseLogin responseEntity) {
        // userid
        SPUtils.put(MyApplication.mContext, "user_id", responseEntity.Data.mid);
        // 登录的账号
        SPUtils.put(MyApplication.mContext, "login_acount", tel);
        // 保存登录令牌
        SPUtils.put(MyApplication.mContext, "app_token", responseEntity.Data.token);

        // Alongside the preferences, the same mid, account and token go into a new User row
        // together with the nickname from the form.
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserDao userDao = daoSession.getUserDao();
        User user = new User();
        user.setMid(responseEntity.Data.mid);
        user.setAccount(tel);
        user.setToken(responseEntity.Data.token);
        user.setNickName(nic);
        userDao.insert(user);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls from touching registerCodeTv after the
        // activity is gone; nulling the field makes the check skip a second cancel.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    /**
     * 内部类实现CountDownTimer来计时显示
     * 目的：60秒之前，不能再次发送验证码
     */
    class TimeCount extends CountDownTimer {

        /**
         * Both values pass straight to CountDownTimer; getCodeHttp uses 60000 and 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            registerCodeTv.setTextSize(14);// 设置字体大小
            // Integer division gives whole seconds, so 42800 ms shows 42 followed by the
            // later-resend text. The label is disabled on every tick, so taps are ignored while
            // the countdown runs.
            registerCodeTv.setText(millisUntilFinished / 1000 + getString(R.string.str_Java_later_resend));
            registerCodeTv.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Restores the resend prompt and re-enables taps; the font size set in onTick is left
            // as it is.
            registerCodeTv.setText(getString(R.string.str_Java_click_resend));
            registerCodeTv.setEnabled(true);
        }
    }

}

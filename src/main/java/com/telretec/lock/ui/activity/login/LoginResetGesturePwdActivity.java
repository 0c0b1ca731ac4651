/*
 * Asks the user to re-enter the account password before the gesture lock can be edited. onCreate
 * loads account, user id and token from SPUtils. A click on reset_btn trims the PwdEditText text
 * and rejects blank input with a toast; otherwise it posts the password, passed through
 * MD5Util.MD5, to the verify-old-password endpoint. Only a Success reply opens
 * LoginGestureLockEditActivity with the three stored values plus type 1 as extras and closes this
 * screen. Any other reply shows the API.GetCodeString message and leaves the user here to retry.
 */
package com.telretec.lock.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.VerifyPassword;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.edittext.PwdEditText;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 重新输入密码页面
 */
public class LoginResetGesturePwdActivity extends BaseActivity {

    @BindView(R.id.confim_pwd)
    PwdEditText confimPwd;
    @BindView(R.id.login_reset_gesture_pwd_titlebar)
    TitleBar loginResetGesturePwdTitlebar;
    @BindView(R.id.reset_btn)
    Button resetBtn;

    /**
     * Same interface name LoginModifyPwdActivity uses for its old-password check, sent to the same
     * API.VERIFY_OLD_PWD endpoint.
     */
    private final String INTERFACE_NAME = "validoldpwd";  //验证是否正确接口名称

    private String token; //   请求token

    private int userId; //用户id

    private String account;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_gesture_pwd);
        ButterKnife.bind(this);
        // Read under the key spelled "login_acount"; the extra passed on below uses that same
        // spelling.
        account = (String) SPUtils.get(MyApplication.mContext, "login_acount", "");
        // Cast to Integer and unboxed; returns 0 when no id is stored.
        userId = (Integer) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        initListener();
    }



    private void initListener() {
        loginResetGesturePwdTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    /**
     * 重新设置密码
     *
     * @param view
     */
    @OnClick(R.id.reset_btn)
    public void resetBtn(View view) {
        String pwd = confimPwd.getText().toString().trim();
        // isEmpty runs after trim, so input made only of spaces counts as empty and sends no
        // request.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_password));
        } else {
            verifyPasswordHttp(pwd);
        }
    }

    /**
     * 验证密码是否正确
     *
     * @param oldPwd
     */
    private void verifyPasswordHttp(String oldPwd) {
        // The body holds only oldpwd, mid and token, and the typed password goes through
        // MD5Util.MD5 before it is placed there.
        RequestEntity<VerifyPassword> requsetBean = new RequestEntity<VerifyPassword>();
        VerifyPassword verifyPassword = new VerifyPassword();
        verifyPassword.oldpwd = MD5Util.MD5(oldPwd);
        verifyPassword.mid = userId;
        verifyPassword.token = token;
        requsetBean.body = verifyPassword;
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(INTERFACE_NAME);
        requsetBean.header = requestHeader;
        OkHttpUtils.post(API.VERIFY_OLD_PWD)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    // There is no onError override here, so request failures are left to
                    // DialogCallback's own handling.
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // finish() after startActivity drops this screen, so going back from the
                        // gesture editor does not return to the password prompt.
                        if (responseEntity.Success) {
                            Intent intent = new Intent(LoginResetGesturePwdActivity.this, LoginGestureLockEditActivity.class);
                            intent.putExtra("app_token", token);
                            intent.putExtra("user_id", userId);
                            intent.putExtra("login_acount", account);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                            finish();
                        } else {
                            String msg = API.GetCodeString(responseEntity.Code);
                            Toast.makeText(LoginResetGesturePwdActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

}

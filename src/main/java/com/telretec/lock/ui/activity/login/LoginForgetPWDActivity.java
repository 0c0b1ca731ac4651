/*
 * Lets a user who has forgotten the password request a verification code. The typed account is
 * trimmed and checked for emptiness, then posted with code type 1 to the send-code endpoint. On
 * success, the verify-code entry screen opens with the account and codeType 1. On failure, a short
 * toast shows the app's string for the server's Code.
 */
package com.telretec.lock.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.R;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SendValidCode;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.usercenter.UserCenterInputVerifyCodeActivity;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 忘记密码
 **/

public class LoginForgetPWDActivity extends BaseActivity {
    @BindView(R.id.login_forget_pwd_titlebar)
    TitleBar loginForgetPwdTitlebar;
    @BindView(R.id.forget_pwd_name_et)
    EditText forgetPwdNameEt;
    @BindView(R.id.get_vertify_code_btn)
    Button getVertifyCodeBtn;
    /**
     * Holds the trimmed account so the response callback can pass it on to the next screen.
     */
    private String tel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_pwd);
        ButterKnife.bind(this);
        // Registers this screen for title-bar clicks, and the left click closes it.
        loginForgetPwdTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    @OnClick(R.id.get_vertify_code_btn)
    public void getVertifyCode(View view) {
        tel = forgetPwdNameEt.getText().toString().trim();
        // Whitespace-only input counts as empty after trimming, and no request is sent.
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(this, getString(R.string.str_Java_empty_account), Toast.LENGTH_LONG).show();
            return;
        }
        // Type 1 is the forgot-password code type, the same value later sent as the codeType
        // extra.
        getCodeHttp(tel, 1);
    }

    /**
     * 根据账号获取验证码
     */
    private String CODE_INTERFACE_NAME = "sendvalidcode";

    private void getCodeHttp(String account, int codeType) {
        RequestEntity requsetBean = new RequestEntity();
        SendValidCode sendValidCode = new SendValidCode();
        sendValidCode.type = codeType;
        sendValidCode.account = account;
        requsetBean.body = sendValidCode;
        requsetBean.header = RequestJson.getParameter(CODE_INTERFACE_NAME);
        // Tagged with this activity so the request can be cancelled by tag. The DialogCallback
        // takes the activity as its context.
        OkHttpUtils.post(API.SEND_VERIFY_CODE)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(LoginForgetPWDActivity.this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // The body is parsed straight into ResponseEntity, and only its Success
                        // flag and Code are read here.
                        if (responseEntity.Success) {
                            Intent intent = new Intent(LoginForgetPWDActivity.this, UserCenterInputVerifyCodeActivity.class);
                            intent.putExtra("login_acount", tel);
                            intent.putExtra("codeType", 1);  //忘记密码
                            startActivity(intent);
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

}

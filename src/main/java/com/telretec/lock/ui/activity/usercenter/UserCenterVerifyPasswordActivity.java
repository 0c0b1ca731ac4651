/*
 * Asks the user to re-enter their current password and checks it with the server before gesture
 * lock editing is allowed. onCreate reads the stored account, user id and token, plus the type
 * extra from the launching intent. The button handler rejects blank input; otherwise
 * verifyPasswordHttp hashes the text and posts it in a RequestEntity. On success it hands all four
 * values to LoginGestureLockEditActivity and closes. A failed check stays on this screen and shows
 * an error message.
 */
package com.telretec.lock.ui.activity.usercenter;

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

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.VerifyPassword;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.login.LoginGestureLockEditActivity;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Request;
import okhttp3.Response;

public class UserCenterVerifyPasswordActivity extends BaseActivity {


    @BindView(R.id.erifyv_password_bt)
    Button erifyvPasswordBt;
    @BindView(R.id.verify_pwd_titlebar)
    TitleBar verifyPwdTitlebar;
    @BindView(R.id.erifyv_passworde_et)
    EditText erifyvPasswordeEt;
    private String account;
    private int userId;
    private String token;
    /**
     * Passed to RequestJson.getParameter to build the header for this request.
     */
    private final String INTERFACE_NAME = "validoldpwd";
    private int gestureType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_verify_password);
        ButterKnife.bind(this);
        account = (String) SPUtils.get(MyApplication.mContext, "login_acount", "");
        userId = (Integer) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        // Defaults to -1 when the intent carries no type; UserCenterSettingActivity sends 1. The
        // value is only forwarded and is never inspected here.
        gestureType = getIntent().getIntExtra("type", -1);

        initListener();
    }

    private void initListener() {
        verifyPwdTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    @OnClick(R.id.erifyv_password_bt)
    protected void erifyvPasswordClick() {
        // Trimming first means input made only of spaces, such as "   ", becomes empty and is
        // rejected with a toast instead of being sent.
        String beforePwd = erifyvPasswordeEt.getText().toString().trim();
        if (TextUtils.isEmpty(beforePwd)) {
            ToastUtil.showLongToast(getString(R.string.str_Java_pw_cannot_null));
        } else {
            verifyPasswordHttp(beforePwd);
        }
    }

    private void verifyPasswordHttp(String beforePwd) {
        RequestEntity<VerifyPassword> requsetBean = new RequestEntity<>();
        VerifyPassword verifyPassword = new VerifyPassword();
        // Only the MD5Util.MD5 result of the trimmed text goes into the body, not the typed text
        // itself; mid and token come from the stored login values.
        verifyPassword.oldpwd = MD5Util.MD5(beforePwd);
        verifyPassword.mid = userId;
        verifyPassword.token = token;
        requsetBean.body = verifyPassword;
        requsetBean.header = RequestJson.getParameter(INTERFACE_NAME);
        OkHttpUtils.post(API.VERIFY_OLD_PWD)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // The gesture editor receives the same token, user id, account and type as
                        // extras. finish then removes this screen, so Back does not return to it.
                        if (responseEntity.Success) {
                            Intent intent = new Intent(UserCenterVerifyPasswordActivity.this, LoginGestureLockEditActivity.class);
                            intent.putExtra("app_token", token);
                            intent.putExtra("user_id", userId);
                            intent.putExtra("login_acount", account);
                            intent.putExtra("type",gestureType);
                            startActivity(intent);
                            finish();
                        } else {
                            // A failure keeps the screen open. The response Code is mapped to text
                            // by API.GetCodeString and shown as a long toast, and the typed
                            // password stays in place for another try.
                            String errorString = API.GetCodeString(responseEntity.Code);
                            Toast.makeText(UserCenterVerifyPasswordActivity.this, errorString, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

}

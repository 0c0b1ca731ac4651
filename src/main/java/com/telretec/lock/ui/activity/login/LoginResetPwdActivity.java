/*
 * Lets a user who arrives with an "account" extra choose a new password without giving the old
 * one. savePwd trims both fields and checks, in order, that new is not blank, passes
 * RegularUtils.isPassword, that confirm is not blank, and that the two are equal, with a toast at
 * the first failure. When all pass, resetPwdHttp posts the account and the MD5Util.MD5 output of
 * the new password to API.RESET_PWD. A Success reply shows a single-button dialog that is built on
 * first use; its button closes it, calls AppManager's finishActivity and starts LoginActivity.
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
import com.telretec.lock.bean.ResetPassword;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.manager.AppManager;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.utils.RegularUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 重置密码页面
 */
public class LoginResetPwdActivity extends BaseActivity {

    @BindView(R.id.reset_pwd_save_btn)
    Button resetPwdSaveBtn;
    @BindView(R.id.login_restpwd_new_et)
    EditText loginRestpwdNewEt;
    @BindView(R.id.login_restpwd_confirm_et)
    EditText loginRestpwdConfirmEt;
    @BindView(R.id.login_reset_pwd_titlebar)
    TitleBar loginResetPwdTitlebar;

    /**
     * Built by setDialog on the first successful reset and reused after that.
     */
    NormalAlertDialog dialog;

    private String newPwd; // 新密码

    private String confirmPwd; //  确认密码

    private String account; //用户登录账号

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_pwd);
        ButterKnife.bind(this);
        initListener();
        // Null when the extra is absent; the value goes into the request body as it is.
        account = getIntent().getStringExtra("account");
    }

    private void initListener() {
        loginResetPwdTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    /**
     * The format is checked before confirm is checked for blanks, so an invalid new password gets
     * the format message even when the confirm field is empty.
     */
    @OnClick(R.id.reset_pwd_save_btn)
    public void savePwd(View view) {
        newPwd = loginRestpwdNewEt.getText().toString().trim();
        confirmPwd = loginRestpwdConfirmEt.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.showShortToast("请输入新密码");
        } else if (!RegularUtils.isPassword(newPwd)) {  //判断密码格式是否正确
            ToastUtil.showShortToast(getString(R.string.check_pwd));
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showShortToast("请输入确认密码");
        } else if (!newPwd.equals(confirmPwd)) {
            ToastUtil.showShortToast("两次密码输入不一致,请确认");
        } else {
            resetPwdHttp(account, newPwd);
        }
    }

    /**
     * setCanceledOnTouchOutside(false) leaves the single button as the only way to close the
     * dialog by touch.
     */
    private void setDialog() {
        dialog = new NormalAlertDialog.Builder(LoginResetPwdActivity.this)
                .setTitleVisible(false)
                .setHeight(0.2f)  //屏幕高度*0.2
                .setWidth(0.7f)  //屏幕宽度*0.7
                .setContentText("恭喜您，密码重置成功\n请使用新密码登录")
                .setContentTextSize(14)
                .setContentTextColor(R.color.blackword)  //内容字体颜色
                .setSingleMode(true)    //设置单个按钮模式
                .setSingleButtonText("确定")  //设置按钮文字
                .setSingleButtonTextColor(R.color.blueword_0076ff)  //设置按钮字体颜色
                .setButtonTextSize(14)
                .setCanceledOnTouchOutside(false)
                .setSingleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        // The listener reads the dialog field, which build() has assigned before
                        // any click can arrive.
                        dialog.dismiss();
                        AppManager.getAppManager().finishActivity();
                        Intent intent = new Intent(LoginResetPwdActivity.this,LoginActivity.class);
                        startActivity(intent);
                    }
                }).build();
    }

    /**
     * 重置密码
     *
     * @param account
     * @param newPwd
     */
    private void resetPwdHttp(String account, String newPwd) {
        // Unlike the other password screens, this body has no mid or token; the server gets only
        // the account and the hashed password.
        final String INTERFACE_NAME = "resetpwd";
        RequestEntity requsetBean = new RequestEntity();
        ResetPassword resetPassword = new ResetPassword();
        resetPassword.account = account;
        resetPassword.pwd = MD5Util.MD5(newPwd);
        requsetBean.body = resetPassword;
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(INTERFACE_NAME);
        requsetBean.header = requestHeader;
        OkHttpUtils.post(API.RESET_PWD).tag(this).postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success) {
                            // The null check makes setDialog run at most once per activity
                            // instance.
                            if (dialog == null) {
                                setDialog();
                            }
                            dialog.show();
                        } else {
                            String msg = API.GetCodeString(responseEntity.Code);
                            Toast.makeText(LoginResetPwdActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

}

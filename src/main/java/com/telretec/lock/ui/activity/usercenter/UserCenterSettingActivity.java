/*
 * Settings menu screen. Each SettingItem bound by ButterKnife opens another screen through its
 * @OnClick handler, and the title bar's left button closes this one. onCreate sets the layout,
 * binds the views, reads the stored login values and then registers the title bar listener.
 * Binding has to come before initListener because initListener uses the bound bar. The
 * reset-gesture entry goes through password verification first rather than straight to gesture
 * editing.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.login.LoginModifyPwdActivity;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;

public class UserCenterSettingActivity extends BaseActivity {

    @BindView(R.id.setting_reset_gesture_pwd)
    SettingItem settingResetGesturePwd;
    @BindView(R.id.setting_modify_pwd)
    SettingItem settingModifyPwd;
    @BindView(R.id.setting_titlebar)
    TitleBar settingTitlebar;
    @BindView(R.id.setting_modify_name)
    SettingItem settingModifyName;
    @BindView(R.id.setting_about_us)
    SettingItem settingAboutUs;
    private int userId;
    private String token;
    private String account;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_setting);
        ButterKnife.bind(this);
        initData();
        initListener();
    }

    private void initData() {
        // Each stored value falls back to a default when it is absent: an empty account, user id 0
        // and an empty token.
        account = (String) SPUtils.get(MyApplication.mContext, "login_acount", "");
        userId = (Integer) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
    }

    private void initListener() {
        // The activity itself is the callback, so onClickLeft below receives the left-button tap.
        settingTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    @OnClick(R.id.setting_modify_name)
    public void modifyName(View view){
        Intent intent = new Intent(this, ModifyUserNameActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.setting_reset_gesture_pwd)
    public void resetGesturePwd(View view){
        // Type 1 is carried through UserCenterVerifyPasswordActivity to the gesture editor once
        // the old password checks out, and it is the only type value this screen sends.
        Intent intent = new Intent(this, UserCenterVerifyPasswordActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @OnClick(R.id.setting_modify_pwd)
    public void modifyPwd(View view){
        Intent intent = new Intent(this, LoginModifyPwdActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.setting_about_us)
    public void settingAboutUs(View view){
        Intent intent = new Intent(this, UserCenterAboutActivity.class);
        startActivity(intent);
    }
}

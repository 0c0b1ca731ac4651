/*
 * Lets a signed-in user change the login password in two server round trips. A save click reads
 * and trims the three fields. It checks that none is blank, that new equals confirm, and that the
 * new password passes RegularUtils.isPassword. It then posts the old password to the verify
 * endpoint, and only a Success reply there makes valid call change, which posts old and new
 * passwords together. userId and token are loaded from SPUtils in onCreate and copied into both
 * request bodies, and on a successful change the cached login_pwd entry is removed and
 * LoginActivity is started.
 */
package com.telretec.lock.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.ChangePassword;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.MD5Util;
import com.telretec.lock.utils.MToast;
import com.telretec.lock.utils.RegularUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 修改密码页面
 */
public class LoginModifyPwdActivity extends BaseActivity{

    /**
     * Set by ButterKnife.bind in onCreate; these are null before that call and again after the
     * binding's unbind runs.
     */
    @BindView(R.id.modify_pwd_old_et)
    EditText modifyPwdOldEt;
    @BindView(R.id.modify_pwd_new_et)
    EditText modifyPwdNewEt;
    @BindView(R.id.modify_pwd_confirm_et)
    EditText modifyPwdConfirmEt;
    @BindView(R.id.modify_pwd_titlebar)
    TitleBar modifyPwdTitlebar;


    private final String MODIFY_PWD_INTERFACE_NAME = "modifypwd";  //修改密码接口名称

    private final String VALID_OLD_PWD_INTERFACE_NAME = "validoldpwd";  //验证旧密码接口名称

    /**
     * Rebuilt by addEditText on every save click, in the same order as strings, so index i in one
     * matches index i in the other inside isNotEmpty.
     */
    private List<EditText >editTexts;

    /**
     * Labels shown by MToast for the first blank field: index 0, 1 and 2 pair with the old, new
     * and confirm fields. onCreate replaces them with English text when the default language is
     * "en"; the array belongs to this instance only.
     */
    private String strings[] = {"旧密码", "新密码", "确认密码"};

    private String oldPwd;  //旧密码

    private String newPwd;  //新密码

    private String confirmPwd; //确认密码

    private MToast mToast;

    private String token;  //请求token

    private int userId; // 用户id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        ButterKnife.bind(this);
        modifyPwdTitlebar.setOnClickTitleBarListener(this);
        // When nothing is stored the defaults 0 and "" come back, and those values then go
        // unchanged into both request bodies.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0); //获取用户id
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", ""); //获取请求token
        // Only the language code is compared, so en_US and en_GB both match; every other locale
        // keeps the Chinese labels.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals("en")) {
              strings[0] ="old password";
              strings[1]="new password";
              strings[2]="confirm password";
        }
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    /**
     * The trimmed values are kept in fields because setValidParameter and setModifyParameter read
     * them later, from inside the network callbacks, not from the views.
     */
    private void getInputParameter() {
        oldPwd = modifyPwdOldEt.getText().toString().trim();
        newPwd = modifyPwdNewEt.getText().toString().trim();
        confirmPwd = modifyPwdConfirmEt.getText().toString().trim();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own message:
     * blanks, then new versus confirm, then the format of the new password. Example: old "a", new
     * "abc123", confirm "abc124" passes the blank check, stops at isEquals with the mismatch
     * toast, and sends no request.
     */
    @OnClick(R.id.modify_pwd_save_bt)
    protected void saveClick(){
        getInputParameter();
        // Must run before isNotEmpty, which reads editTexts; on the first click the list would
        // otherwise still be null.
        addEditText();
        if (!isNotEmpty(editTexts, strings)) {
            return;
        }
        if (!isEquals()) return;

        // Only newPwd is checked here; confirmPwd already equals it, and the old password's format
        // is left to the server.
        if (RegularUtils.isPassword(newPwd)) {  //判断密码格式是否正确
            valid(setValidParameter(VALID_OLD_PWD_INTERFACE_NAME));
        } else {
            ToastUtil.showShortToast(getString(R.string.check_pwd));
        }

    }

    /**
     * 提交修改密码网络请求
     *
     * @param requsetBean
     */
    private void change(RequestEntity requsetBean) {
        // Second request, reached only from valid's success branch; it sends old and new passwords
        // together with mid and token.
        OkHttpUtils.post(API.MODIFY_PWD)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // On success the stored password is removed before LoginActivity starts,
                        // and finish() drops this screen from the back stack. Both branches show
                        // the text API.GetCodeString maps from the response Code.
                        if (responseEntity.Success) {
                            String msg = API.GetCodeString(responseEntity.Code);
                            Toast.makeText(LoginModifyPwdActivity.this, msg, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(LoginModifyPwdActivity.this, LoginActivity.class);
                            SPUtils.remove(LoginModifyPwdActivity.this, "login_pwd");  //删除本地缓存密码
                            startActivity(intent);
                            finish();
                        } else {
                            String msg = API.GetCodeString(responseEntity.Code);
                            Toast.makeText(LoginModifyPwdActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    // Only delegates to DialogCallback, so request failures get no handling of
                    // their own on this screen.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }


    /**
     * 验证旧密码是否正确
     */
    private void valid(RequestEntity requsetBean) {
        // First request, carrying only oldpwd with mid and token. A failure reply appends the
        // old-password error string to the server message and ends the flow, so change is never
        // called.
        OkHttpUtils.post(API.VERIFY_OLD_PWD)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {

                        if (responseEntity.Success) {
                            change(setModifyParameter(MODIFY_PWD_INTERFACE_NAME));
                        } else {
                            String msg = API.GetCodeString(responseEntity.Code);
                            Toast.makeText(LoginModifyPwdActivity.this, msg+getString(R.string.str_Java_old_pw_error) ,Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    /**
     * Differs from setValidParameter only in adding newpwd. Both pass the typed text through
     * MD5Util.MD5 and read the fields set by getInputParameter, so getInputParameter must have run
     * first.
     */
    private RequestEntity setModifyParameter(String interfaceName) {
        RequestEntity requsetBean = new RequestEntity();
        ChangePassword changePassword = new ChangePassword();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(interfaceName);
        changePassword.mid = userId;
        changePassword.token = token;
        changePassword.newpwd = MD5Util.MD5(newPwd);
        changePassword.oldpwd = MD5Util.MD5(oldPwd);
        requsetBean.body = changePassword;
        requsetBean.header = requestHeader;
        return requsetBean;
    }

    private RequestEntity setValidParameter(String interfaceName) {
        RequestEntity requsetBean = new RequestEntity();
        ChangePassword changePassword = new ChangePassword();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(interfaceName);
        changePassword.mid = userId;
        changePassword.token = token;
        changePassword.oldpwd = MD5Util.MD5(oldPwd);
        requsetBean.body = changePassword;
        requsetBean.header = requestHeader;
        return requsetBean;
    }

    private void addEditText() {
        editTexts = new ArrayList<EditText>();
        editTexts.add(modifyPwdOldEt);
        editTexts.add(modifyPwdNewEt);
        editTexts.add(modifyPwdConfirmEt);
    }


    /**
     * Walks the fields in order and, at the first one whose trimmed text equals "", shows MToast
     * on it and returns false; later fields are not checked. An empty list returns true, and a new
     * MToast is created on each call.
     */
    private boolean isNotEmpty(List <EditText>editTexts, String [] strings) {
        mToast = new MToast(this);
        if (editTexts.size() != 0) {
            for (int i=0; i<editTexts.size(); i++) {
                if (editTexts.get(i).getText().toString().trim() == null ||
                        "".equals(editTexts.get(i).getText().toString().trim())) {
                    mToast.show(editTexts.get(i), strings[i]);
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Compares the trimmed new and confirm values exactly, case included; it runs after the blank
     * check, so neither value is empty here.
     */
    private boolean isEquals() {
        boolean isEqual = true;
        if (!newPwd.equals(confirmPwd)) {
            Toast.makeText(this, getString(R.string.str_Java_differ_new_confirm_pw), Toast.LENGTH_LONG).show();
            isEqual = false;
        }
        return isEqual;
    }

}

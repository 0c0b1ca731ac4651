/*
 * Lets the signed-in user change their nickname. onCreate binds the views and loads the user id
 * and token from shared preferences. The confirm button checks the trimmed text and, if it is
 * non-empty and no longer than 10 characters, posts a modifynickname request. On a successful
 * response the new name is written to every local User row with the same Mid and the screen
 * closes; otherwise a message chosen from the response code is shown.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.ModifyNickNameRequestBean;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.edittext.ClearableEditText;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 修改用户名称
 */
public class ModifyUserNameActivity extends BaseActivity {

    @BindView(R.id.modify_nick_name_titlebar)
    TitleBar modifyNickNameTitlebar;
    @BindView(R.id.modify_lock_name_et)
    ClearableEditText modifyLockNameEt;
    @BindView(R.id.sure_btn)
    Button sureBtn;
    private int userId;
    private String token;

    private Lock lock;
    /*修改昵称的接口名*/
    private final String MODIFY_NICK_NAME_INTERFACE = "modifynickname";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        ButterKnife.bind(this);
        initData();
        initListener();
    }


    private void initListener() {
        modifyNickNameTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    private void initData() {
        // Falls back to 0 when no id was saved; that value is then sent in the request and used to
        // match User rows.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
    }

    @OnClick(R.id.sure_btn)
    public void sureBtn(View view) {

        // Because the text is trimmed first, input made only of spaces counts as empty.
        final String nickName = modifyLockNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_nickname));
            return;
        }
        // The length is counted in UTF-16 chars: 10 passes and 11 is rejected.
        if(nickName.length() > 10){
            ToastUtil.showShortToast(getString(R.string.str_Java_10_nickname));
            return;
        }

        modifyUserNickNameHttp(nickName);
    }

    /**
     * 修改用户昵称接口
     *
     * @param nickName 新昵称
     */
    private void modifyUserNickNameHttp(final String nickName) {

        RequestEntity requestBean = new RequestEntity();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(MODIFY_NICK_NAME_INTERFACE);

        ModifyNickNameRequestBean bea = new ModifyNickNameRequestBean();
        bea.mid = userId;
        bea.token = token;

        // The body reads the edit text again, trimmed the same way as in sureBtn, while the
        // nickName argument is what goes to the database.
        bea.nickname = modifyLockNameEt.getText().toString().trim();

        requestBean.body = bea;
        requestBean.header = requestHeader;

        OkHttpUtils.post(API.MODIFY_USER_NICK_NAME)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success) {
                            ToastUtil.showShortToast(getString(R.string.str_Java_modify_nickname_success));

                            // The local update runs only after the server reports success, so a
                            // failed request leaves the stored nickname unchanged.
                            savaToDb(nickName);

                            finish();
                        } else {
                            // AnalysCode gives a string resource id for the code, which getString
                            // turns into the message.
                            String msg = getString(API.AnalysCode(responseEntity.Code));
                            ToastUtil.showShortToast(msg);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Nothing is added to the base error handling; the screen stays open so
                        // the user can send again.
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    /**
     * 修改昵称之后存到数据库中
     *
     * @param nickName 新昵称
     */
    private void savaToDb(String nickName) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserDao userDao = daoSession.getUserDao();

        // Every row with this Mid is updated, so duplicate rows stay in step; when no row matches,
        // nothing is written.
        List<User> list = userDao.queryBuilder().where(UserDao.Properties.Mid.eq(userId)).list();
        for (User user : list) {
            user.setNickName(nickName);
            userDao.update(user);
        }
    }
}

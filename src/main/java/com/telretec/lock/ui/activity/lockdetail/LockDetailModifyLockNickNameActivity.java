/*
 * Lets the user rename a lock through the server and then mirrors the new name locally. The user
 * id and token are read from SPUtils at creation. The sure button checks that the trimmed input is
 * not empty and then posts a JSON request built from RequestJson. On success the new name is
 * broadcast as a type 4 MessageEvent and saved to every matching Lock row, and the screen closes.
 * On failure the server code is mapped to a message string.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.telretec.lock.db.LockDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class LockDetailModifyLockNickNameActivity extends BaseActivity {

    @BindView(R.id.modify_lock_nick_name_titlebar)
    TitleBar modifyLockNickNameTitlebar;
    @BindView(R.id.modify_lock_name_et)
    EditText modifyLockNameEt;
    @BindView(R.id.sure_btn)
    Button sureBtn;
    /**
     * Passed under the "lock" extra, a different key from the one the lock-state screen uses. Its
     * id is needed for both the request and the database update.
     */
    private Lock lock;

    /**
     * Interface name passed to RequestJson.getParameter to build the request header for this call.
     */
    private final String MODIFY_LOCK_NICK_NAME_INTERFACE = "modifylocknickname";

    private int userId;
    private String token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_detail_modify_lock_nickname);
        ButterKnife.bind(this);
        lock = getIntent().getParcelableExtra("lock");
        initData();
        initListener();
    }

    private void initListener() {
        modifyLockNickNameTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    private void initData() {
        // Falls back to 0 and an empty token when nothing is stored, and the request is still sent
        // with those values.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
    }

    @OnClick(R.id.sure_btn)
    public void sureBtn(View view) {
        final String nickName = modifyLockNameEt.getText().toString().trim();
        // Whitespace-only input trims to empty and only shows a toast, so no request is made.
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showShortToast(getString(R.string.str_Java_input_lock_name));
        } else {
            modifyLockNickNameHttp(nickName);
        }
    }

    private void modifyLockNickNameHttp(final String nickName) {
        RequestEntity requestBean = new RequestEntity();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(MODIFY_LOCK_NICK_NAME_INTERFACE);
        ModifyNickNameRequestBean bea = new ModifyNickNameRequestBean();
        bea.mid = userId;
        bea.token = token;
        // The Long id is converted through its string form and then narrowed to int. Ids beyond
        // the int range wrap around.
        bea.lockid = (int) Long.parseLong(lock.getId().toString());
        // The nickname is read from the field again instead of using the parameter. Both hold the
        // same trimmed text unless the field changes between the click and this line.
        bea.nickname = modifyLockNameEt.getText().toString().trim();
        requestBean.body = bea;
        requestBean.header = requestHeader;
        // Tagged with the activity so requests can be looked up by that tag. DialogCallback parses
        // the reply into a ResponseEntity.
        OkHttpUtils.post(API.MODIFY_LOCK_NICK_NAME).tag(this).postJson(RequestJson.getJsonString(requestBean)).execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
            @Override
            public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                if (responseEntity.Success) {
                    ToastUtil.showShortToast(getString(R.string.str_Java_rename_success));
                    // Listeners receive the type 4 event with the new name before the database
                    // write and before this screen finishes.
                    MessageEvent messageEvent = new MessageEvent(4);
                    messageEvent.setContent(nickName);
                    EventBus.getDefault().post(messageEvent);
                    savaToDb(nickName);
                    finish();
                } else {
                    // API.AnalysCode maps the server's Code to a string resource id, which is
                    // resolved and shown as a toast.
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

    private void savaToDb(String nickName) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        LockDao lockDao = daoSession.getLockDao();
        // Every row whose Id equals the lock's id gets the new nickname. The loop variable shadows
        // the lock field.
        List<Lock> lockList = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(lock.getId())).list();
        for (Lock lock : lockList) {
            lock.setLockNickName(nickName);
            lockDao.update(lock);
        }
    }

}

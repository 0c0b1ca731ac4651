/*
 * Lists the members of one lock and starts the screens that add or inspect a member. onCreate
 * reads the user ID and token from preferences and the lock from the "lock_info" extra. Each
 * onResume then calls initData, which requests the lock's members by serial number and installs a
 * fresh adapter that the response fills. Tapping a row opens the member detail screen, and the add
 * button gathers the locks this user manages from the local database and passes them to
 * LockDetailUserManageAddUserActivity.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.CloudData;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.SyncLockMemberInfo;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.adapter.UserManagerAdapter;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用户管理
 */

public class LockDetailUserManagerActivity extends BaseActivity {

    private static final String TAG = "LockDetailUserManagerActivity";

    @BindView(R.id.user_manager_listview)
    ListView userManagerListview;
    @BindView(R.id.add_user_tv)
    TextView addUserTv;
    @BindView(R.id.user_manager_titler_bar)
    TitleBar userManagerTitlerBar;


    private UserManagerAdapter userManagerAdapter;

    private int userId; //用户ID
    private String token; //用户动态密码
    /**
     * Lock chosen by the caller; its serial number selects the members fetched, and it is
     * forwarded to the detail screen.
     */
    private Lock lock ;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_detail_user_manager);
        ButterKnife.bind(this);
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");

        //接收开锁对象
        lock = getIntent().getParcelableExtra("lock_info");

        //绑定监听
        initListener();

    }

    //每次显示时刷新成员列表
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so members are fetched again after returning from the add or
        // detail screens.
        initData();

    }

    private void initListener() {
        userManagerTitlerBar.setOnClickTitleBarListener(this);

    }

    @Override
    public void onClickLeft(View view) {
        super.onClickLeft(view);
        finish();
    }

    /**
     * Interface name put in the request header for the member query.
     */
    private final String GET_LOCK_MEMBER_INTERFACE_NAME = "getlockmember";
    /**
     * Intent key for the member passed to LockDetailUserDetailActivity.
     */
    public final static String LOCK_MEMBER_INFO = "lockmemberinfo";


    /**
     * 获取开锁成员
     */
    private void getLockMemberHttp() {
        RequestEntity<CloudData> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(GET_LOCK_MEMBER_INTERFACE_NAME);
        CloudData cloudData = new CloudData();
        cloudData.mid = userId;
        cloudData.token = token;
        cloudData.sn = lock.getSerialNumber();
        requsetBean.body = cloudData;
        requsetBean.header = requestHeader;
        // Element type for Gson, so the Data array parses into a list of SyncLockMemberInfo.
        final Type listType = new TypeToken<List<SyncLockMemberInfo>>() {
        }.getType();

        OkHttpUtils.post(API.URL_SYNC_GET_LOCK_MEMBER)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String responseData, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        // The body is parsed by hand, reading the Code, Msg and Success keys; Data
                        // is read only when Success is true and Code is not 100.
                        JsonObject jsonObject = new JsonParser().parse(responseData).getAsJsonObject();
                        int code = jsonObject.get("Code").getAsInt();
                        jsonObject.get("Msg").getAsString();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        if (success && code != 100) {
                            JsonArray data = jsonObject.get("Data").getAsJsonArray();
                            List<SyncLockMemberInfo> userData = gson.fromJson(data, listType);
                            if (userData == null || userData.isEmpty()) {
                                ToastUtil.showShortToast(getString(R.string.str_Java_no_other_user));
                            } else {
                                //筛选已被删除
                                ArrayList<SyncLockMemberInfo.LockMemberInfo> list = new ArrayList<>();
                                // Only the first element's memberlist is used, and entries whose
                                // isdel is not 0 are dropped, so isdel values 0, 1, 0 give two
                                // rows.
                                for (SyncLockMemberInfo.LockMemberInfo bea : userData.get(0).memberlist) {
                                    if (bea.isdel == 0) {
                                        list.add(bea);
                                    }
                                }
                                // With nothing left the adapter is not filled; since initData
                                // installs a new adapter each time, the list shows empty rather
                                // than earlier rows.
                                if (list.size() == 0) {
                                    ToastUtil.showShortToast(getString(R.string.str_Java_no_other_user));
                                } else {
                                    userManagerAdapter.setItems(list);
                                }

                            }
                        } else {
                            // A failed call, or Code 100, gives the same no-other-user toast as an
                            // empty list.
                            ToastUtil.showShortToast(getString(R.string.str_Java_no_other_user));
                        }

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    private void initData() {


        getLockMemberHttp();


        // A new adapter is created on every call, after the request is started; the response
        // callback fills whichever adapter this field then holds.
        userManagerAdapter = new UserManagerAdapter(this);
        userManagerListview.setAdapter(userManagerAdapter);
        userManagerListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(LockDetailUserManagerActivity.this, LockDetailUserDetailActivity.class);
                // The detail screen gets the tapped member under LOCK_MEMBER_INFO, as a
                // Serializable, plus the same lock under "lock_info".
                intent.putExtra(LockDetailUserManagerActivity.LOCK_MEMBER_INFO, userManagerAdapter.getItem(position));
                intent.putExtra("lock_info", lock);
                startActivity(intent);
            }
        });


    }

    //跳转到添加用户界面
    @OnClick(R.id.add_user_tv)
    public void addUser(View view) {
        Intent intent = new Intent(this, LockDetailUserManageAddUserActivity.class);

        // 获取管理权限开锁列表
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserLockRelationDao relationDao = daoSession.getUserLockRelationDao();
        LockDao lockDao = daoSession.getLockDao();
        // Selects relations for the current user that are flagged as manager, so only managed
        // locks are offered for invitation.
        List<UserLockRelation> userLockRelationList = relationDao.queryBuilder().where(UserLockRelationDao.Properties.U_id.eq(userId), UserLockRelationDao.Properties.IsManager.eq(true)).list();
        ArrayList<Lock> lockList = new ArrayList<>();
        for (UserLockRelation bean : userLockRelationList) {
            // Each relation's lock is looked up by ID and the first match is taken, so every
            // managed relation needs a matching Lock row.
            lockList.add(lockDao.queryBuilder().where(LockDao.Properties.Id.eq(Integer.valueOf(bean.getL_id()))).list().get(0));
        }
        // The add screen marks the first entry selected, so it expects this list to be non-empty.
        intent.putParcelableArrayListExtra(LockDetailUserManageAddUserActivity.INVITE_LOCK_LIST,lockList);
        startActivity(intent);
    }


}

package com.telretec.lock.ui.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.FirmwareVersionResponse;
import com.telretec.lock.bean.GetFirmwareVersion;
import com.telretec.lock.bean.GetLockSNResponse;
import com.telretec.lock.bean.GetLockSn;
import com.telretec.lock.bean.MessageList;
import com.telretec.lock.bean.MessageListData;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.User;
import com.telretec.lock.db.UserDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.db.UserLockRelationDao;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.manager.AppManager;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.login.LoginActivity;
import com.telretec.lock.ui.adapter.ManageLockAdapter;
import com.telretec.lock.ui.adapter.PermissionLockAdapter;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.SystemBarHelper;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;
import com.google.gson.Gson;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

public class UserCenterActivity extends BaseActivity {
    @BindView(R.id.user_center_manage_lock)
    ListView userCenterManageLock;
    @BindView(R.id.user_center_permission_lock)
    ListView userCenterPermissionLock;
    @BindView(R.id.user_center_message)
    SettingItem userCenterMessage;
    @BindView(R.id.user_center_setting)
    SettingItem userCenterSetting;
    @BindView(R.id.user_center_username)
    TextView userCenterUsername;
    @BindView(R.id.user_center_manage_lock_num)
    TextView userCenterManageLockNum;
    @BindView(R.id.user_center_permission_lock_num)
    TextView userCenterPermissionLockNum;
    @BindView(R.id.user_center_manage_lock_tile)
    TextView userCenterManageLockTile;
    @BindView(R.id.user_center_permission_lock_tile)
    TextView userCenterPermissionLockTile;
    @BindView(R.id.user_center_title_bar)
    TitleBar userCenterTitleBar;
    @BindView(R.id.user_center_exit_logn_btn)
    Button userCenterExitLognBtn;

    private BleManager bleManager;

    private int userId;
    private String token;
    private final String GET_MESSAGE_INTERFACE_NAME = "getmessagelist";
    private final String GET_FIRMWARE_VERSION_INTERFACE_NAME = "getlockversion";

    private User currentUser;

    private UserLockRelationDao userLockRelationDao;

    private ArrayList<Lock> managerLock;
    private ArrayList<Lock> permissionLock;

    private boolean needRefresh = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        SystemBarHelper.immersiveStatusBar(this, 0);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        index = 0;
        initData();
        initView();
        initListener();
        getMessageListHttp(setRequsetParameter(GET_MESSAGE_INTERFACE_NAME));
        if (managerLock.size() > 0) {
            getLockSNAndType(managerLock.get(index).getSerialNumber(), managerLock.get(index));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            init();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needRefresh = true;
    }

    private void initListener() {
        userCenterManageLock.setOnItemClickListener(manageLockOnItemClick);
        userCenterTitleBar.setOnClickTitleBarListener(this);
    }

    private void initView() {
        userCenterUsername.setText(currentUser.getNickName());
        userCenterManageLockNum.setText(managerLock.size() + "");
        userCenterPermissionLockNum.setText(permissionLock.size() + "");
        manageLockAdapter = new ManageLockAdapter(managerLock);
        PermissionLockAdapter permissionLockAdapter = new PermissionLockAdapter(permissionLock);
        if (managerLock.size() <= 0) {
            userCenterManageLockTile.setVisibility(View.GONE);
            userCenterManageLock.setVisibility(View.GONE);
        } else {
            userCenterManageLockTile.setVisibility(View.VISIBLE);
            userCenterManageLock.setVisibility(View.VISIBLE);
            userCenterManageLockTile.setText(String.format(getString(R.string.str_Java_admin),managerLock.size()));
            userCenterManageLock.setAdapter(manageLockAdapter);
        }

        if (permissionLock.size() <= 0) {
            userCenterPermissionLockTile.setVisibility(View.GONE);
            userCenterPermissionLock.setVisibility(View.GONE);
        } else {
            userCenterPermissionLockTile.setVisibility(View.VISIBLE);
            userCenterPermissionLock.setVisibility(View.VISIBLE);
            userCenterPermissionLockTile.setText(String.format(getString(R.string.str_Java_user),permissionLock.size()));
            userCenterPermissionLock.setAdapter(permissionLockAdapter);
        }
    }

    private void initData() {
        bleManager = BleManager.getInstance();
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        UserDao userDao = daoSession.getUserDao();
        LockDao lockDao = daoSession.getLockDao();
        userLockRelationDao = daoSession.getUserLockRelationDao();
        currentUser = userDao.queryBuilder().where(UserDao.Properties.Mid.eq(userId)).list().get(0);

        List<UserLockRelation> relationList = userLockRelationDao.queryBuilder().where(UserLockRelationDao.Properties.U_id.eq(userId)).list();
        managerLock = new ArrayList<>();
        permissionLock = new ArrayList<>();

        for (UserLockRelation relation : relationList) {
            if (relation.getIsManager()) {
                managerLock.add(lockDao.queryBuilder().where(LockDao.Properties.Id.eq(relation.getL_id())).list().get(0));
            } else {
                permissionLock.add(lockDao.queryBuilder().where(LockDao.Properties.Id.eq(relation.getL_id())).list().get(0));

            }
        }
    }

    @OnClick(R.id.user_center_message)
    public void lookMessage(View view) {
        Intent intent = new Intent(this, UserCenterMessageActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.user_center_setting)
    public void setting(View view) {
        Intent intent = new Intent(this, UserCenterSettingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.user_center_exit_logn_btn)
    public void exitLogin(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        bleManager.manualCloseBluetoothGatt();
        AppManager.getAppManager().finishAllActivity();
        LogUtils.e("TestDebug", "退出成功");
    }

    private void getMessageListHttp(RequestEntity requsetBean) {
        OkHttpUtils.post(API.GET_MESSAGE_LIST)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String json, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        int code = jsonObject.get("Code").getAsInt();
                        if (success) {
                            JsonObject data = jsonObject.get("Data").getAsJsonObject();
                            MessageListData messageListData = gson.fromJson(data, MessageListData.class);
                            if (messageListData.getNoreadmessagenum() == 0) {
                                userCenterMessage.setRightText("");
                            } else {
                                userCenterMessage.setRightText(messageListData.getNoreadmessagenum() + getString(R.string.str_Java_piece));
                            }
                        } else if (code == 100) {
                            userCenterMessage.setRightText("");
                        }
                    }
                });
    }

    private RequestEntity setRequsetParameter(String interfaceName) {
        RequestEntity<MessageList> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(interfaceName);
        MessageList messageList = new MessageList();
        messageList.mid = userId;
        messageList.token = token;
        messageList.pageindex = 1;
        messageList.pagesize = 5;
        requsetBean.body = messageList;
        requsetBean.header = requestHeader;
        return requsetBean;
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    ManageLockAdapter manageLockAdapter;

    AdapterView.OnItemClickListener manageLockOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            QueryBuilder<UserLockRelation> qb = userLockRelationDao.queryBuilder();
            qb.where(qb.and(UserLockRelationDao.Properties.U_id.eq(userId), UserLockRelationDao.Properties.L_id.eq(managerLock.get(position).getId())));
            List<UserLockRelation> userLockRelations = qb.list();
            UserLockRelation userLockRelation = userLockRelations.get(0);
            if (userLockRelation.getInvitesuccess() != 0 && userLockRelation.getInvitesuccess() != 2) {
                ToastUtil.showShortToast(getString(R.string.first_open_door));
            } else {
                Intent intent = new Intent(UserCenterActivity.this, UserCenterLockDetailActivity.class);
                intent.putExtra("lock_info", managerLock.get(position));
                intent.putExtra("lock_type", 0);
                startActivity(intent);
            }
        }
    };

    private void getLockSNAndType(String sn, Lock lock) {
        RequestEntity<GetLockSn> requestEntity = new RequestEntity<>();
        GetLockSn request = new GetLockSn();
        request.setSn(sn);
        RequestEntity.RequestHeader header = RequestJson.getParameter("getlocksnandtype");
        requestEntity.header = header;
        requestEntity.body = request;
        Type type = new TypeToken<BaseEntity<BaseEntity<GetLockSNResponse>>>() {
        }.getType();
        OkHttpUtils.post(API.GET_SN_TYPE)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntity))
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String json, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        String msg = jsonObject.get("Msg").getAsString();
                        int code = jsonObject.get("Code").getAsInt();
                        if (success) {
                            JsonObject data = jsonObject.get("Data").getAsJsonObject();
                            GetLockSNResponse getLockSNResponse = gson.fromJson(data, GetLockSNResponse.class);
                            handleFirmwareVersion(lock, getLockSNResponse.getLocktype());
                        } else {
                            // keep checking the remaining locks
                            lock.setNewOTA(false);
                            next();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        lock.setNewOTA(false);
                        next();
                    }
                });
    }

    FirmwareVersionResponse versionResponse;

    private void handleFirmwareVersion(Lock lock, final String lockType) {
        RequestEntity<GetFirmwareVersion> requestEntitiy = new RequestEntity<>();

        GetFirmwareVersion version = new GetFirmwareVersion();
        version.setMid(userId);
        version.setToken(token);
        version.setLockversion(lockType);
        requestEntitiy.body = version;
        requestEntitiy.header = RequestJson.getParameter(GET_FIRMWARE_VERSION_INTERFACE_NAME);
        Type type = new TypeToken<BaseEntity<FirmwareVersionResponse>>() {
        }.getType();

        OkHttpUtils.post(API.GET_FIREWARE_VERSION)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestEntitiy))
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String json, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                        int code = jsonObject.get("Code").getAsInt();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        String content = jsonObject.get("Msg").getAsString();
                        if (success) {
                            JsonObject data = jsonObject.get("Data").getAsJsonObject();
                            versionResponse = gson.fromJson(data, FirmwareVersionResponse.class);
                            try {
                                if (API.compareVersion(versionResponse.getVersion(), lock.getWXBVersion()) > 0) {
                                    lock.setNewOTA(true);
                                } else {
                                    lock.setNewOTA(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                lock.setNewOTA(true);
                            }
                        } else {
                            lock.setNewOTA(false);
                        }
                        next();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        lock.setNewOTA(false);
                        next();
                    }
                });
    }

    private int index = 0;

    private void next() {
        manageLockAdapter.notifyDataSetChanged();
        index++;
        if (managerLock.size() > index) {
            getLockSNAndType(managerLock.get(index).getSerialNumber(), managerLock.get(index));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getMessageType()) {
            case 5:
                initData();
                initView();
                initListener();
                break;
        }
    }
}

/*
 * Shows the settings page for one lock, passed as a Parcelable in the starting intent, and sends
 * each settings row to its own screen with that lock attached. onCreate reads the user id and
 * token from SPUtils once, and the record screens and server requests reuse them. The open-record,
 * config-record and advanced rows first check BleManager; if Bluetooth is off they ask to enable
 * it and stop there. The admin-change chain runs getLockMemberHttp, then a member picker, then a
 * password dialog checked against the stored login password, then the invite request. An EventBus
 * subscriber keeps the title in step with nickname changes.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.BecomeInvite;
import com.telretec.lock.bean.CloudData;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SyncLockMemberInfo;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.db.Lock;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.lockdetail.AdvanceSettingActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailAlarmRecordActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailConfigRecordActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailModifyLockNickNameActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailOpenDoorRecordActivity;
import com.telretec.lock.ui.activity.lockdetail.LockDetailUserManagerActivity;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.InputAdminPwdDialog;
import com.telretec.lock.widget.dialog.SelectAdminDialog;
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

public class UserCenterLockDetailActivity extends BaseActivity {

    private static final String TAG = "UserCenterLockDetailActivity";
    public static final String LOCK_TYPE = "lock_type";
    public static final int LOCK_MANAGE = 0;
    public static final int LOCK_PERMISSION = 1;
    /**
     * Required: it is read from LOCK_INFO in onCreate and dereferenced at once by initView, so the
     * activity cannot start without that extra.
     */
    private Lock lock;
    private int lockType;
    public static final String LOCK_INFO = "lock_info";
    @BindView(R.id.modify_lock_name)
    SettingItem modifyLockName;
    @BindView(R.id.change_admin_permission)
    SettingItem changeAdminPermission;
    @BindView(R.id.user_manager)
    SettingItem userManager;
    @BindView(R.id.open_record)
    SettingItem openRecord;
    @BindView(R.id.config_record)
    SettingItem configRecord;
    @BindView(R.id.alarm_record)
    SettingItem alarmRecord;
    @BindView(R.id.advance_setting)
    SettingItem advanceSetting;
    @BindView(R.id.lock_detail_titlebar)
    TitleBar lockDetailTitlebar;

    private BleManager bleManager;
    /**
     * Filled from SPUtils in onCreate, falling back to 0 and the empty string when nothing is
     * stored. Both are sent in the invite and member requests and passed on to the alarm record
     * screen.
     */
    private int userId;
    private String token;
    /**
     * Kept as a field so the anonymous listener can dismiss it. A new dialog replaces it each time
     * inputVerifyUserPwd runs.
     */
    InputAdminPwdDialog inputAdminPwdDialog;
    /**
     * Passed to RequestJson.getParameter to build the header of the invite request sent by
     * changeLockManager.
     */
    private final String INVITE_MANAGER_INTERFACE_NAME = "sendmanageinvite";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_lock_detail);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // A missing extra falls back to LOCK_MANAGE (0).
        lockType = intent.getIntExtra(LOCK_TYPE, LOCK_MANAGE);
        lock = intent.getParcelableExtra(LOCK_INFO);
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        // Both steps need the views bound by ButterKnife.bind above, and initView also needs lock
        // to be set.
        initListener();
        initView();
        // The shared BleManager is initialised with this activity before any click can reach the
        // Bluetooth checks in the row handlers.
        bleManager = BleManager.getInstance();
        bleManager.init(this);

    }

    private void initView() {
        lockDetailTitlebar.setTitleText(lock.getLockNickName());
        // A red dot marks the advanced-settings row only when the lock reports isNewOTA.
        if (lock.isNewOTA()) {
            advanceSetting.showRedDot(true);
        }

    }

    private void initListener() {
        // The activity itself listens to the title bar; onClickLeft below closes the page.
        lockDetailTitlebar.setOnClickTitleBarListener(this);
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    @OnClick(R.id.modify_lock_name)
    public void modifyLockName(View view) {
        Intent intent = new Intent(this, LockDetailModifyLockNickNameActivity.class);
        // The nickname and advanced screens receive the lock under the key "lock", while the other
        // screens use LOCK_INFO, so each target must read the matching key.
        intent.putExtra("lock", lock);
        startActivity(intent);
    }

    @OnClick(R.id.change_admin_permission)
    public void changeAdmin(View view) {

        // This row only opens LockDetailSelectMember with the lock; it does not start the
        // member-dialog and password flow further down.
        Intent intent = new Intent(this, LockDetailSelectMember.class);
        intent.putExtra(LOCK_INFO, lock);
        startActivity(intent);
    }


    /**
     * Last step before the invite: asks for the user's login password, and only calls
     * changeLockManager for the chosen member if it matches.
     */
    private void inputVerifyUserPwd(final SyncLockMemberInfo.LockMemberInfo member) {
        inputAdminPwdDialog = new InputAdminPwdDialog(this, R.style.NormalDialogStyle);
        inputAdminPwdDialog.setDialogOnclickListener(new DialogOnClickListener() {
            @Override
            public void clickLeftButton(View view) {
                inputAdminPwdDialog.dismiss();
            }

            @Override
            public void clickRightButton(View view) {
                // The right-button callback passes the password EditText as its view, so it is
                // cast back to read the input.
                EditText editInputEt = (EditText) view;
                String inputPwd = editInputEt.getText().toString().trim();
                // Empty input shows a toast and still reaches the dismiss below. A wrong password
                // clears the field and returns early, so the dialog stays open for another try.
                if (TextUtils.isEmpty(inputPwd)) {
                    ToastUtil.showShortToast(getString(R.string.str_Java_input_user_pw));
                } else {
                    if (!verifyUserLoginPwd(inputPwd)) {
                        ToastUtil.showShortToast(getString(R.string.str_Java_user_pw_error));
                        editInputEt.setText("");
                        return;
                    }
                    changeLockManager(member, lock);
                }
                inputAdminPwdDialog.dismiss();
            }
        });
        inputAdminPwdDialog.show();
    }


    /***********
     * 通过本地的登陆密码验证用户是否可以更换管理员
     */
    private boolean verifyUserLoginPwd(String inputPwd) {
        // Compares the trimmed input with the stored login_pwd. The empty default never matches in
        // practice, because the caller already rejects empty input.
        String pwd = (String) SPUtils.get(MyApplication.mContext, "login_pwd", "");
        if (pwd != null && TextUtils.equals(inputPwd, pwd)) {
            return true;
        }
        return false;
    }


    /****************************
     * 向其他用户发送可用成为管理员邀请的接口
     *****************************/
    private void changeLockManager(final SyncLockMemberInfo.LockMemberInfo memberInfo, Lock lock) {

        RequestEntity requsetBean = new RequestEntity();
        RequestEntity.RequestHeader mRequestHeader = RequestJson.getParameter(INVITE_MANAGER_INTERFACE_NAME);
        BecomeInvite becomeInvite = new BecomeInvite();
        //自己的ID
        becomeInvite.mid = userId;
        //自己的token
        becomeInvite.token = token;
        //锁的ID
        becomeInvite.lockid = (int) Long.parseLong(lock.getId().toString());
        //邀请好友的ID
        becomeInvite.byqmid = memberInfo.mid;
        requsetBean.header = mRequestHeader;
        requsetBean.body = becomeInvite;
        // Tagging the request with this activity lets OkHttpUtils cancel it by tag.
        OkHttpUtils.post(API.INVITE_ADMIN).tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseBody, Request request, @Nullable Response response) {
                        // The toast text comes from API.GetCodeString for the returned Code and is
                        // shown whether Success is true or false.
                        String msg = API.GetCodeString(responseBody.Code);

                        if (responseBody.Success) {
                            Toast.makeText(UserCenterLockDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(UserCenterLockDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                });

    }

    @OnClick(R.id.user_manager)
    public void managerUser(View view) {
        Intent intent = new Intent(this, LockDetailUserManagerActivity.class);
        intent.putExtra(LOCK_INFO, lock);
        startActivity(intent);
    }

    @OnClick(R.id.open_record)
    public void openRecord(View view) {
        // Same guard as the config-record and advanced rows: if Bluetooth is off, show a toast,
        // request enabling, and return without opening the screen; the user must tap again after
        // enabling.
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        Intent intent = new Intent(this, LockDetailOpenDoorRecordActivity.class);
        intent.putExtra(LOCK_INFO, lock);
        startActivity(intent);
    }

    @OnClick(R.id.config_record)
    public void configRecord(View view) {
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        Intent intent = new Intent(this, LockDetailConfigRecordActivity.class);
        intent.putExtra(LOCK_INFO, lock);
        startActivity(intent);
    }

    @OnClick(R.id.alarm_record)
    public void alarmRecord(View view) {
        Intent intent = new Intent(this, LockDetailAlarmRecordActivity.class);
        // The alarm record screen gets the token, user id and serial number as separate extras, in
        // addition to the whole lock.
        intent.putExtra("app_token", token);
        intent.putExtra("user_id", userId);
        intent.putExtra("lockSn", lock.getSerialNumber());
        intent.putExtra(LOCK_INFO, lock);
        startActivity(intent);
    }

    @OnClick(R.id.advance_setting)
    public void advanceSetting(View view) {
        if (!bleManager.isBlueEnable()) {
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
            return;
        }
        Intent intent = new Intent(this, AdvanceSettingActivity.class);
        intent.putExtra("lock", lock);
        startActivity(intent);
    }

    public static final String LOCK_MEMBER_INFO_INTERFACE_NAME = "getlockmember";

    /*************************
     * 获取锁的成员信息接口
     ********************************************/

    private void getLockMemberHttp() {

        // Fetches the members of this lock by its serial number and, on success, lets the user
        // pick one to become admin; the pick leads into inputVerifyUserPwd.
        RequestEntity<CloudData> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader mRequestHeader = RequestJson.getParameter(LOCK_MEMBER_INFO_INTERFACE_NAME);
        CloudData cloudData = new CloudData();
        //自己的ID
        cloudData.mid = userId;
        //自己的token
        cloudData.token = token;
        //锁的sn号
        cloudData.sn = lock.getSerialNumber();
        requsetBean.body = cloudData;
        requsetBean.header = mRequestHeader;
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
        // BaseEntity<List<SyncLockMemberInfo>> instead of raw maps.
        final Type listType = new TypeToken<BaseEntity<List<SyncLockMemberInfo>>>() {

        }.getType();

        OkHttpUtils.post(API.URL_SYNC_GET_LOCK_MEMBER).tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<String>(this,  String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String json, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        JsonObject memberJson = new JsonParser().parse(json).getAsJsonObject();
                        // get(...) returns null for a missing key, so a body without Code, Success
                        // or Msg fails here.
                        int memberCode = memberJson.get("Code").getAsInt();
                        boolean memberSuccess = memberJson.get("Success").getAsBoolean();
                        String memberMsg = memberJson.get("Msg").getAsString();
                        // Success must be true and Code must differ from 100; anything else shows
                        // the no-other-user toast. If it succeeds but the data list is null or
                        // empty, neither a dialog nor a toast appears.
                        if (memberSuccess && memberCode != 100) {

                            BaseEntity<List<SyncLockMemberInfo>> baseEntity = gson.fromJson(memberJson, listType);
                            List<SyncLockMemberInfo> syncLockMemberInfo = baseEntity.getData();
                            if (syncLockMemberInfo != null && !syncLockMemberInfo.isEmpty()) {

                                // Only the first entry's memberlist is used. itemList is filled in
                                // the same order, so the index from the dialog maps straight to
                                // memberList: picking the third nickname (index 2) passes
                                // memberList.get(2).
                                final ArrayList<SyncLockMemberInfo.LockMemberInfo> memberList = syncLockMemberInfo.get(0).memberlist;
                                final ArrayList<String> itemList = new ArrayList<>();
                                for (SyncLockMemberInfo.LockMemberInfo item : memberList
                                        ) {
                                    itemList.add(item.membernickname);
                                }
                                final SelectAdminDialog<String> selectAdminDialog = new SelectAdminDialog<>(UserCenterLockDetailActivity.this, R.style.bottomDialogStyle);
                                selectAdminDialog.setAdapter(itemList);
                                selectAdminDialog.setOnSelectItemListener(new SelectAdminDialog.OnSelectItemListener<String>() {
                                    @Override
                                    public void getSelectItem(int index) {
                                        inputVerifyUserPwd(memberList.get(index));
                                    }
                                });

                                selectAdminDialog.show();
                            }
                        } else {

                            ToastUtil.showShortToast(getString(R.string.str_Java_no_other_user));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Keeps the callback's default error handling and adds a debug log line.
                        super.onError(isFromCache, call, response, e);
                        LogUtils.d(TAG, "获取锁的成员信息接口失败");
                    }
                });

    }

    //更改锁绑定的别名
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        // Only events of type 4 are handled. Both the lock object and the title are updated, so
        // screens opened afterwards receive the new nickname.
        if (messageEvent.getMessageType() == 4) {
            lock.setLockNickName(messageEvent.getContent());
            lockDetailTitlebar.setTitleText(lock.getLockNickName());
        }
    }




}

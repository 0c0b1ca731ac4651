/*
 * Lets the user pick one member of a lock and send that member an invitation to become the lock's
 * manager. onCreate reads the signed-in user id and token from shared preferences and the Lock
 * from the intent extra "lock_info". It then fetches the lock's members from the server and fills
 * SelectMemberAdapter with those not marked deleted. List taps keep at most one member checked,
 * tracked by the adapter's selected position, the item's isCheck flag and selectItem. The confirm
 * button asks for the login password, compares it with the stored one, and only on a match posts
 * the manager invitation; success closes the screen.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.adapter.SelectMemberAdapter;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.InputAdminPwdDialog;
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

/**
 * 设置管理员选择家庭成员
 */
public class LockDetailSelectMember extends BaseActivity {
    private static final String TAG = "LockDetailSelectMember";
    @BindView(R.id.select_member_titlebar)
    TitleBar selectMemberTitlebar;
    @BindView(R.id.select_member)
    ListView selectMember;
    @BindView(R.id.comfirm_btn)
    Button comfirmBtn;
    private SelectMemberAdapter adapter;
    /**
     * Read once in onCreate and sent as mid in both the member request and the invitation.
     */
    private int userId;
    private String token;
    private Lock lock;
    /**
     * Member currently checked in the list, or null when none is; changeAdmin refuses to go on
     * while it is null.
     */
    private SyncLockMemberInfo.LockMemberInfo selectItem;
    /*设置管理员接口*/
    private final String INVITE_MANAGER_INTERFACE_NAME = "sendmanageinvite";
    /*获取锁的所有成员信息的接口名*/
    public static final String LOCK_MEMBER_INFO_INTERFACE_NAME = "getlockmember";
    private BleManager bleManager;

    /**
     * A new dialog is built on each confirm tap. It closes on cancel, on a correct password and
     * after the empty-input toast, but stays open after a wrong password.
     */
    InputAdminPwdDialog inputAdminPwdDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_detail_select_member);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // If no user id was saved, -1 is used and sent unchanged as mid.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", -1);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        // The lock must be present, because both getLockMemberHttp and changeLockManager read from
        // it.
        lock = intent.getParcelableExtra("lock_info");
        initListener();
        // Runs after initListener so the adapter already exists when the member response arrives
        // and calls setItems.
        getLockMemberHttp();
    }

    private void initListener() {
        selectMemberTitlebar.setOnClickTitleBarListener(this);
        adapter = new SelectMemberAdapter(this);
        selectMember.setAdapter(adapter);
        selectMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Comparing the tapped row with the adapter's remembered selection decides between
                // moving the check mark and toggling it.
                int lastedPosition = adapter.getSelectedPosition();

                if (position != lastedPosition) {
                    // The old row's flag is cleared before the selection moves, so picking a
                    // different row leaves only one item checked. For example, with row 2
                    // selected, tapping row 5 unchecks row 2, records 5 and checks row 5.
                    SyncLockMemberInfo.LockMemberInfo lastedItem = (SyncLockMemberInfo.LockMemberInfo) adapter.getItem(lastedPosition);
                    lastedItem.isCheck = false;
                    adapter.setSelectedPosition(position);
                    selectItem = (SyncLockMemberInfo.LockMemberInfo) adapter.getItem(position);
                    if (!selectItem.isCheck) {
                        selectItem.isCheck = true;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Tapping the row that is already selected toggles it. A checked row is
                    // unchecked and selectItem becomes null so confirm is refused, while an
                    // unchecked row is checked again; the adapter's position does not change in
                    // either case.
                    selectItem = (SyncLockMemberInfo.LockMemberInfo) adapter.getItem(position);
                    if (selectItem.isCheck) {
                        selectItem.isCheck = false;
                        selectItem = null;
                    } else {
                        selectItem.isCheck = true;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    @OnClick(R.id.comfirm_btn)
    public void changeAdmin(View view) {
        // With nothing checked, only a toast is shown and no dialog opens.
        if (selectItem == null) {
            ToastUtil.showShortToast(getString(R.string.str_Java_choose_promote_user));
        } else {
            inputVerifyUserPwd(selectItem);
        }
    }

    /**
     * 提示框，输入用户登录密码
     *
     * @param info 被选中的用户
     */
    private void inputVerifyUserPwd(final SyncLockMemberInfo.LockMemberInfo info) {
        inputAdminPwdDialog = new InputAdminPwdDialog(this, R.style.NormalDialogStyle);
        inputAdminPwdDialog.setDialogOnclickListener(new DialogOnClickListener() {
            @Override
            public void clickLeftButton(View view) {
                inputAdminPwdDialog.dismiss();
            }

            @Override
            public void clickRightButton(View view) {
                EditText editInputEt = (EditText) view;
                // The input is trimmed before both the empty check and the password comparison.
                String inputPwd = editInputEt.getText().toString().trim();
                if (TextUtils.isEmpty(inputPwd)) {
                    ToastUtil.showShortToast(getString(R.string.str_Java_input_user_pw));
                } else {
                    // On a match the invitation is sent and control falls through to dismiss the
                    // dialog; the server's answer is reported later by the request callback.
                    if (verifyUserLoginPwd(inputPwd)) {
                        changeLockManager(info, lock);
                    } else {
                        //验证失败，用户密码输入错误，请重新输入
                        ToastUtil.showShortToast(getString(R.string.str_Java_user_pw_error));
                        // The field is cleared and the method returns early, skipping the dismiss
                        // so the user can try again.
                        editInputEt.setText("");
                        return;
                    }
                }
                inputAdminPwdDialog.dismiss();
            }
        });
        inputAdminPwdDialog.show();
    }

    /**
     * 验证用户登录密码是否输入正确
     *
     * @param inputPwd 输入的密码
     * @return 正确返回真, 否则返回假
     */
    private boolean verifyUserLoginPwd(String inputPwd) {
        String pwd = (String) SPUtils.get(MyApplication.mContext, "login_pwd", "");
        // A match needs a non-empty stored password, so when none was saved every input fails;
        // otherwise the trimmed input must equal it exactly.
        return !TextUtils.isEmpty(pwd) && TextUtils.equals(inputPwd, pwd);
    }


    /**
     * Posts the sendmanageinvite request with the signed-in user as sender (mid and token), the
     * lock by its id and the chosen member's mid as byqmid.
     */
    private void changeLockManager(SyncLockMemberInfo.LockMemberInfo memberInfo, Lock lock) {
        RequestEntity requsetBean = new RequestEntity();

        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(INVITE_MANAGER_INTERFACE_NAME);


        BecomeInvite becomeInvite = new BecomeInvite();
        becomeInvite.mid = userId;
        becomeInvite.token = token;
        // Turns the lock's id into its string form, parses that as a long and casts it to the int
        // lockid field.
        becomeInvite.lockid = (int) Long.parseLong(lock.getId().toString());
        becomeInvite.byqmid = memberInfo.mid;
        requsetBean.header = requestHeader;
        requsetBean.body = becomeInvite;
        OkHttpUtils.post(API.INVITE_ADMIN)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // The server code is turned into a message that is shown in both branches;
                        // only on Success does the screen close.
                        String msg = API.GetCodeString(responseEntity.Code);
                        if (responseEntity.Success) {
                            Toast.makeText(LockDetailSelectMember.this, msg, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(LockDetailSelectMember.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * 获取锁下面的所有成员信息
     */
    private void getLockMemberHttp() {
        RequestEntity<CloudData> requsetBean = new RequestEntity<CloudData>();

        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(LOCK_MEMBER_INFO_INTERFACE_NAME);
        CloudData cloudData = new CloudData();
        cloudData.mid = userId;
        cloudData.token = token;
        // Members are looked up by the lock's serial number, while the invitation uses the lock's
        // id.
        cloudData.sn = lock.getSerialNumber();

        requsetBean.body = cloudData;
        requsetBean.header = requestHeader;

        // A TypeToken is needed because Gson cannot get the nested generic type
        // BaseEntity<List<SyncLockMemberInfo>> from a plain Class.
        final Type listType = new TypeToken<BaseEntity<List<SyncLockMemberInfo>>>() {
        }.getType();
        OkHttpUtils.post(API.URL_SYNC_GET_LOCK_MEMBER)
                .tag(this)
                .postJson(RequestJson.getJsonString(requsetBean))
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                        int code = jsonObject.get("Code").getAsInt();
                        boolean success = jsonObject.get("Success").getAsBoolean();
                        jsonObject.get("Msg").getAsString();

                        // A failure and code 100 both end with the no-other-user toast and leave
                        // the list empty.
                        if (!success || code == 100) {
                            ToastUtil.showShortToast(getString(R.string.str_Java_no_other_user));
                        } else {
                            BaseEntity<List<SyncLockMemberInfo>> baseEntity = gson.fromJson(jsonObject, listType);
                            List<SyncLockMemberInfo> data = baseEntity.getData();
                            // Empty or missing data returns without any message.
                            if (data == null || data.isEmpty()) {
                                return;
                            }
                            ArrayList<SyncLockMemberInfo.LockMemberInfo> memberList = new ArrayList<>();

                            // Only the first SyncLockMemberInfo in data is read. Members with
                            // isdel equal to 1 are dropped, and the rest keep the order the server
                            // sent.
                            for (int i = 0; i < data.get(0).memberlist.size(); i++) {
                                SyncLockMemberInfo.LockMemberInfo info = data.get(0).memberlist.get(i);
                                //排除删除的成员
                                if (info.isdel != 1) {
                                    memberList.add(info);
                                }
                            }
                            // The click handler later reads items from this filtered list by
                            // position.
                            adapter.setItems(memberList);
                        }
                    }


                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // Beyond the base handling this only logs, and the list stays as it was.
                        LogUtils.d(TAG, "获取锁的成员信息接口失败");
                    }
                });
    }
}

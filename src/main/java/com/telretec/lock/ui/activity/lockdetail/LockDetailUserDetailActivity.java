/*
 * Shows one member of a lock and lets the user delete it. onCreate reads the member and the lock
 * from the intent and fills the name, account and validity rows; the delete button opens a
 * confirmation dialog, and only its right button starts the HTTP request. The request carries the
 * signed-in user's id and token from SPUtils plus the lock id and the member's id, and a
 * successful response closes the screen.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lzy.okhttputils.OkHttpUtils;
import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.DeleteLockMember;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SyncLockMemberInfo;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.db.Lock;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.NormalAlertDialog;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One member of a lock, as LockDetailUserManagerActivity passed it under LOCK_MEMBER_INFO (the
 * lock under "lock_info"): name, account id and validity (type 0 any time, type 1 weekdays with
 * start and end time). Delete removes the member from the lock on the server
 * (DELETE_LOCK_MEMBER); the administrator's next open after logging in removes it from the lock.
 */
public class LockDetailUserDetailActivity extends BaseActivity {

    /**
     * Passed to RequestJson.getParameter to build the request header that names the server call.
     */
    private static final String DELETE_MEMBER_INTERFACE_NAME = "deletelockmember";

    private SyncLockMemberInfo.LockMemberInfo member;
    private Lock lock;
    private NormalAlertDialog deleteDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_lock_detail_user_detail);
        // Both extras must be present: member is read right below, and lock is read when the
        // request is built.
        member = (SyncLockMemberInfo.LockMemberInfo) getIntent()
                .getSerializableExtra(LockDetailUserManagerActivity.LOCK_MEMBER_INFO);
        lock = getIntent().getParcelableExtra("lock_info");

        ((TitleBar) findViewById(R.id.ui_user_detail_titlebar)).setOnClickTitleBarListener(this);
        ((SettingItem) findViewById(R.id.ui_user_detail_name)).setRightText(member.membernickname);
        ((SettingItem) findViewById(R.id.ui_user_detail_account)).setRightText(String.valueOf(member.mid));

        // Starts empty, so a validtimetype other than 0 or 1 leaves the validity row blank.
        String validity = "";
        if (member.validtimetype == 0) {
            validity = getString(R.string.str_Java_Any_Time);
        } else if (member.validtimetype == 1) {
            // For type 1, validweek is decoded by decodeBinaryString, turned into text by
            // handleWeekBitmap, and followed by a space and the range starttime-endtime.
            validity = BluetoothUtils.handleWeekBitmap(BluetoothUtils.decodeBinaryString(member.validweek))
                    + " " + member.starttime + "-" + member.endtime;
        }
        ((SettingItem) findViewById(R.id.ui_user_detail_validity)).setRightText(validity);

        findViewById(R.id.ui_user_detail_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMember();
            }
        });
    }

    @Override
    public void onClickLeft(View view) {
        super.onClickLeft(view);
        finish();
    }

    private void deleteMember() {
        // The dialog is kept in a field so its listener can dismiss it; build assigns the field
        // before any click can arrive.
        deleteDialog = new NormalAlertDialog.Builder(this).setTitleVisible(false).setHeight(0.23f).setWidth(0.72f)
                .setContentText(getString(R.string.ui_user_detail_confirm_delete)).setContentTextSize(16)
                .setContentTextColor(R.color.blackword).setLeftButtonText(getString(R.string.str_Java_Cancel))
                .setRightButtonText(getString(R.string.str_Java_OK)).setLeftButtonTextColor(R.color.blueword_0076ff)
                .setRightButtonTextColor(R.color.blueword_0076ff).setButtonTextSize(18)
                .setCanceledOnTouchOutside(false).setOnclickListener(new DialogOnClickListener() {
                    @Override
                    public void clickLeftButton(View view) {
                        deleteDialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(View view) {
                        // Dismissing first keeps the confirmation out of the way of the progress
                        // dialog the request shows.
                        deleteDialog.dismiss();
                        deleteMemberHttp();
                    }
                }).build();
        deleteDialog.show();
    }

    private void deleteMemberHttp() {
        RequestEntity<DeleteLockMember> requestBean = new RequestEntity<>();
        DeleteLockMember deleteLockMember = new DeleteLockMember();
        // SPUtils.get returns a value of the default's type, hence the casts; without a saved
        // login the request goes out with 0 and an empty token.
        deleteLockMember.mid = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        deleteLockMember.token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        // The lock's Long id is turned to text, parsed back to long and narrowed to int for the
        // lockid field.
        deleteLockMember.lockid = (int) Long.parseLong(lock.getId().toString());
        // bmid is the member being removed, while mid is the user asking for it.
        deleteLockMember.bmid = member.mid;
        requestBean.body = deleteLockMember;
        requestBean.header = RequestJson.getParameter(DELETE_MEMBER_INTERFACE_NAME);
        // tag(this) marks the request with this activity so it can be cancelled by tag.
        OkHttpUtils.post(API.DELETE_LOCK_MEMBER)
                .tag(this)
                .postJson(RequestJson.getJsonString(requestBean))
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        // The server's code is shown as text for success and failure alike; the
                        // screen closes only on success, so after a failure the user stays here
                        // and can try again.
                        ToastUtil.showShortToast(API.GetCodeString(responseEntity.Code));
                        if (responseEntity.Success) {
                            finish();
                        }
                    }
                });
    }
}

package com.telretec.lock.ui.activity.lockdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telretec.lock.R;
import com.telretec.lock.bean.SyncLockMemberInfo;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;

/**
 * One member of a lock, as LockDetailUserManagerActivity passed it under LOCK_MEMBER_INFO: name,
 * account id and validity (type 0 any time, type 1 weekdays with start and end time).
 */
public class LockDetailUserDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_lock_detail_user_detail);
        SyncLockMemberInfo.LockMemberInfo member = (SyncLockMemberInfo.LockMemberInfo) getIntent()
                .getSerializableExtra(LockDetailUserManagerActivity.LOCK_MEMBER_INFO);

        ((TitleBar) findViewById(R.id.ui_user_detail_titlebar)).setOnClickTitleBarListener(this);
        ((SettingItem) findViewById(R.id.ui_user_detail_name)).setRightText(member.membernickname);
        ((SettingItem) findViewById(R.id.ui_user_detail_account)).setRightText(String.valueOf(member.mid));

        String validity = "";
        if (member.validtimetype == 0) {
            validity = getString(R.string.str_Java_Any_Time);
        } else if (member.validtimetype == 1) {
            validity = BluetoothUtils.handleWeekBitmap(BluetoothUtils.decodeBinaryString(member.validweek))
                    + " " + member.starttime + "-" + member.endtime;
        }
        ((SettingItem) findViewById(R.id.ui_user_detail_validity)).setRightText(validity);
    }

    @Override
    public void onClickLeft(View view) {
        super.onClickLeft(view);
        finish();
    }
}

/*
 * Entry screen for adding a lock. On creation it makes the status bar immersive with light
 * content, then takes the singleton BleManager and initialises it with this activity. Tapping the
 * lock image does one of two things: if Bluetooth is off, it asks the user to turn it on;
 * otherwise it opens the scan screen.
 */
package com.telretec.lock.ui.activity.addlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.R;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.StatusBarUtil;
import com.telretec.lock.utils.SystemBarHelper;
import com.telretec.lock.utils.ToastUtil;

/**
 * 添加锁
 */
public class AddLockActivity extends BaseActivity {

    @BindView(R.id.add_lock_iv)
    ImageView addLockIv;
    /**
     * Holds the singleton returned by BleManager.getInstance, set and initialised in initView
     * before any click can reach addLock.
     */
    public BleManager bleManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lock);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        SystemBarHelper.immersiveStatusBar(this, 0);
        StatusBarUtil.from(this)
                .setLightStatusBar(true)
                .process();
        bleManager = BleManager.getInstance();
        bleManager.init(this);
    }


    @OnClick(R.id.add_lock_iv)
    public void addLock(View view) {
        // When Bluetooth is off the user gets a long toast and an enable request, and the screen
        // stays put. The user must tap again once Bluetooth is on to continue.
        if(!bleManager.isBlueEnable()){
            ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
            bleManager.enableBluetooth();
        }else {
            // manualCloseBluetoothGatt runs before the scan screen starts, so each pass through
            // this branch calls it first.
            bleManager.manualCloseBluetoothGatt();
            Intent intent = new Intent(AddLockActivity.this, AddScanLockActivity.class);
            startActivity(intent);
        }
    }
}

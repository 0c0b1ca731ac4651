/*
 * Pairs the phone with one lock chosen on the nearby-lock screen. onCreate reads the LockCanPair
 * passed as the "device" extra and keeps its Bname as the Bluetooth name to connect to. Tapping
 * the match button can go straight to the admin-password screen, but only when a link to a device
 * of that name is up and an earlier handshake succeeded. Otherwise it shows a progress dialog and
 * runs the connect-and-handshake through BleManager.handleConnect. Callback results are posted to
 * the UI thread with runOnUiThread, and isMatch carries the handshake result between taps.
 */
package com.telretec.lock.ui.activity.addlock;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.LockCanPair;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.TitleBar;
import com.clj.fastble.bluetooth.BleGattCallback;
import com.clj.fastble.exception.BleException;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定锁
 */
public class AddMatchLockActivity extends BaseActivity {

    @BindView(R.id.match_btn)
    Button matchBtn;
    @BindView(R.id.add_match_lock_title_bar)
    TitleBar addMatchLockTitleBar;

    private ProgressDialog progressDialog;
    private BleManager bleManager;
    private String mDeviceName;
    private static final String TAG = AddMatchLockActivity.class.getSimpleName();
    private LockCanPair device;
    /**
     * Written by the handshake callbacks: true after onSuccess, false after onFailure. matchLock
     * skips reconnecting only while it is true.
     */
    private boolean isMatch = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_match_lock);
        ButterKnife.bind(this);
        // Precondition: the starting intent carries a LockCanPair under "device". If the extra is
        // missing, getBname on the next line throws a NullPointerException.
        device = (LockCanPair) getIntent().getSerializableExtra("device");
        mDeviceName = device.getBname();
        bleManager = BleManager.getInstance();
        bleManager.init(this);
        progressDialog = new ProgressDialog(this);
        addMatchLockTitleBar.setOnClickTitleBarListener(this);
    }

    @OnClick(R.id.match_btn)
    public void matchLock(View view) {
        // All three checks must pass, and the name comparison ignores case. A link to another
        // lock, or one made without a successful handshake, falls through to a fresh connect.
        if (bleManager.isConnected() && bleManager.getConnectDevice().getName().equalsIgnoreCase(mDeviceName) && isMatch) {
            LogUtils.i(TAG, "该设备已经连接");
            Intent intent = new Intent(AddMatchLockActivity.this, AddSetAdminPwdActivity.class);
            startActivity(intent);
        } else {
            progressDialog.setMessage(getString(R.string.str_Java_connect_BLE));
            progressDialog.show();
            // 连接设备 >>> 发送连接指令 >>> 进行下一步
            connectBleAndSendConnectOrder();
        }
    }

    //连接蓝牙设备发送连接指令
    private void connectBleAndSendConnectOrder() {
        // Both branches post their UI work with runOnUiThread. isMatch is set before posting, so
        // it already holds the result when the next screen starts.
        BleManager.OnResponseCallback callback = new BleManager.OnResponseCallback() {

            @Override
            public void onSuccess(byte[] data) {
                isMatch = true;
                AddMatchLockActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        needConnectBleServices = true;
                        Intent intent = new Intent(AddMatchLockActivity.this, AddSetAdminPwdActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(byte[] data) {
                // Failure only hides the progress dialog, with no message, and the user can tap
                // the button again to retry.
                isMatch = false;
                AddMatchLockActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        };
        // The lock is found by mDeviceName, with null as the first argument, and this callback
        // receives the handshake outcome.
        bleManager.handleConnect(null, mDeviceName, callback, 3);
    }

    boolean needConnectBleServices = true;

    //连接蓝牙设备发送连接指令
    private void connectBleAndSendConnectOrder_old() {
        bleManager.connectDevice(mDeviceName, 10 * 1000, new BleGattCallback() {
            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                LogUtils.i(TAG, "蓝牙服务连接成功");
                // The handshake is not sent here but deferred to onServicesDiscovered, so it goes
                // out only after discovery reports back.
                gatt.discoverServices();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                LogUtils.i(TAG, "服务发现成功");
                // 发送连接指令
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendConnectBleOrder();
                        bleManager.notifyDevice();
                    }
                });
            }

            @Override
            public void onConnectFailure(BleException exception) {
                LogUtils.d(TAG, "服务连接失败，请确保你在改锁附近！！！");
                // On connection failure the exception goes to BleManager.handleException, and then
                // the dialog is closed and notifications on the given service and characteristic
                // are stopped.
                BleManager.handleException(exception);
                AddMatchLockActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        needConnectBleServices = true;
                        bleManager.stopNotify("0000ff00-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb");
                    }
                });
            }

            @Override
            public void onDisconnnect(BleException exception) {
            }
        });
    }

    //发送连接指令
    private void sendConnectBleOrder() {
        // Frame built from command byte 0x01 with a null payload.
        byte[] sendData = BluetoothUtils.getSingleFrameNotEncrypt((byte) 0x01, null);
        BleManager.OnResponseCallback callback = new BleManager.OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                LogUtils.d(TAG, "建立蓝牙连接接口返回成功" + BluetoothUtils.bytesToHexString(data));
                // 保存锁返回的随机数
                if (data[3] > 0x02) {
                    byte[] dataInfo = Arrays.copyOfRange(data, 5, data[3] + 5 - 1);
                    // The copied bytes pass through handleByte, become a hex string, and are saved
                    // under "lock_random" through SPUtils with the application context.
                    SPUtils.put(MyApplication.mContext, "lock_random", BluetoothUtils.bytesToHexString(BluetoothUtils.handleByte(dataInfo)));
                }
                AddMatchLockActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        needConnectBleServices = true;
                        Intent intent = new Intent(AddMatchLockActivity.this, AddSetAdminPwdActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(byte[] data) {
                LogUtils.d(TAG, "建立蓝牙连接接口返回失败" + BluetoothUtils.bytesToHexString(data));
                AddMatchLockActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // A failed handshake closes the dialog and shows a short toast, and the
                        // user stays on this screen.
                        ToastUtil.showShortToast(getString(R.string.str_Java_con_BLE_Failed));
                    }
                });
            }
        };
        bleManager.write(sendData, callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClickLeft(View v) {
        super.onClickLeft(v);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        // Delivered on the main thread, so the dialog is touched directly. Only type 0x07 events
        // count, and the dialog closes when no link is up or the event content names another
        // device, ignoring case.
        if (messageEvent.getMessageType() == 0x07) {
            if (!bleManager.isConnected() || !messageEvent.getContent().equalsIgnoreCase(mDeviceName)) {
                progressDialog.dismiss();
            }
        }
    }
}

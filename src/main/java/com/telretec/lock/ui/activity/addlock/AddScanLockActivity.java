/*
 * Runs the scan step of adding a lock. On creation it starts a timed BLE scan through the shared
 * BleManager and loops an up-and-down animation over the scan image. The scan callback keeps only
 * devices whose name contains BLE, ALL or SCH and is at most 10 bytes, and stores each kept
 * device's manufacturer data in a parallel list. When the scan times out, a non-empty result is
 * passed to AddNearbyLockActivity. An empty result shows a dialog to scan again or give up, and
 * giving up routes back according to the type extra the activity was started with.
 */
package com.telretec.lock.ui.activity.addlock;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telretec.lock.R;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.bluetooth.BluetoothUtils;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.activity.MainActivity;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.StatusBarUtil;
import com.telretec.lock.utils.SystemBarHelper;
import com.telretec.lock.utils.ToastUtil;
import com.telretec.lock.widget.dialog.DialogOnClickListener;
import com.telretec.lock.widget.dialog.NormalAlertDialog;
import com.clj.fastble.scan.ListScanCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机添加新锁流程
 * 1.扫描附近的锁
 * 2.扫描结束后进入附近的锁列表，选择要添加的锁
 */

public class AddScanLockActivity extends BaseActivity {
    private static final String TAG = "AddScanLockActivity";
    /**
     * Scan length in milliseconds, given to the ListScanCallback constructor; the results are
     * acted on only in onScanTimeout once it elapses.
     */
    private static final int SCAN_TIME_OUT = 8000;
    private BleManager bleManager;
    private ObjectAnimator anim;

    /**
     * Values for the BACK_TYPE extra; a missing extra means BACK_TO_MAIN, while any other value
     * opens no screen and the activity just finishes.
     */
    public static final int BACK_TO_MAIN = 0;
    public static final int BACK_TO_OTHER = 1;
    public static final String BACK_TYPE = "type";

    @BindView(R.id.scan_lock_anim_iv)
    ImageView scanLockAnimIv;

    @BindView(R.id.add_lock_not_tv)
    TextView addLockNotTv;

    /**
     * The two lists stay the same size: entry i of recordList is the manufacturer data of entry i
     * of scanDeviceList, and they are sent on as the "bluetooth" and "manufacture" extras.
     */
    ArrayList<BluetoothDevice> scanDeviceList = new ArrayList<>();
    ArrayList<byte[]> recordList = new ArrayList<>();
    private int backType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_lock);
        ButterKnife.bind(this);
        initView();
        backType = getIntent().getIntExtra(BACK_TYPE, BACK_TO_MAIN);
        // The scan starts before the animation; if Bluetooth is off, scanDevice calls finish, but
        // onCreate still goes on to start the animation.
        initBluetooth();
        initAnim();

    }

    private void initView() {

        SystemBarHelper.immersiveStatusBar(this, 0);
        StatusBarUtil.from(this)
                .setLightStatusBar(true)
                .process();

    }

    private void initAnim() {
        //扫描图片上下往返移动的动画
        anim = ObjectAnimator.ofFloat(scanLockAnimIv, "translationY",
                0, 1000);
        // With REVERSE, each pass runs 0 to 1000 px and back, taking 4000 ms per direction.
        anim.setRepeatCount(ObjectAnimator.INFINITE);//无限重复
        anim.setDuration(4000);//设置动画时间
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();
    }

    private void initBluetooth() {
        bleManager = BleManager.getInstance();
        bleManager.init(AddScanLockActivity.this);
        scanDevice();
    }

    @OnClick(R.id.add_lock_not_tv)
    public void notAddLock(View view) {
        // Cancels the animation and stops the scan with the same listener it was started with, but
        // only while a scan is running.
        if (bleManager.isInScanning()) {
            anim.cancel();
            bleManager.stopScan(scanDeviceListener);
        }
        //根据进来的地址区分
        if (backType == BACK_TO_MAIN) {
            Intent intent = new Intent(AddScanLockActivity.this, MainActivity.class);
            startActivity(intent);
        } else if (backType == BACK_TO_OTHER) {
            Intent intent = new Intent(AddScanLockActivity.this, AddLockActivity.class);
            startActivity(intent);
        }

        // Runs for every backType, so an unknown value simply closes this screen.
        finish();
    }

    //开始扫描附近的蓝牙
    private void scanDevice() {
        // The guard stops a second scan from starting while one is running; in that case the call
        // does nothing.
        if (!bleManager.isInScanning()) {
            //判断蓝牙开关是否打开
            if (bleManager.isBlueEnable()) {
                bleManager.scanDevice(scanDeviceListener);
            } else {
                ToastUtil.showLongToast(getString(R.string.bletooth_no_open));
                finish();
            }
        }
    }

    ListScanCallback scanDeviceListener = new ListScanCallback(SCAN_TIME_OUT) {
        //扫描到新的蓝牙设备
        @Override
        public void onDeviceFound(BluetoothDevice[] bluetoothDevices, List<byte[]> scanRecord) {
            LogUtils.i(TAG, "共发现" + bluetoothDevices.length + "台设备");
            // Both lists are cleared on each callback, so they hold only the latest device array
            // and their indices stay aligned.
            scanDeviceList.clear();
            recordList.clear();
            for (int i = 0; i < bluetoothDevices.length; i++) {
                String name = bluetoothDevices[i].getName();
                // Reads scanRecord by the same index as the device array, so the record at i must
                // belong to device i.
                LogUtils.i(TAG, "name:" + name + "------mac:" + bluetoothDevices[i].getAddress() + "-----" + BluetoothUtils.bytesToHexString(scanRecord.get(i)));
                // Example: "BLE-01" is 6 bytes and passes, "MyBLEDevice01" is 13 bytes and fails,
                // and null or empty names are skipped; getBytes uses the default charset, so
                // multibyte characters count as several bytes.
                if (!TextUtils.isEmpty(name) && (name.contains("BLE") || name.contains("ALL") || name.contains("SCH")) && name.getBytes().length <= 10) {
                    scanDeviceList.add(bluetoothDevices[i]);
                    byte[] data = BluetoothUtils.getManufaure(scanRecord.get(i));
                    if (data != null) {
                        LogUtils.d(TAG, "name:" + name + " " + BluetoothUtils.bytesToHexString(data));
                    } else {
                        // Two zero bytes stand in when no manufacturer data is found, so
                        // recordList keeps one entry per kept device.
                        data = new byte[]{0x00, 0x00};
                    }
                    recordList.add(data);
                }
            }
        }

        @Override
        public void onScanTimeout() {
            super.onScanTimeout();
            LogUtils.i(TAG, "Scan Time Out");
            if (scanDeviceList.size() == 0) {

                // The dialog is built the first time a scan ends empty and is reused on later
                // empty timeouts.
                if (alertDialog == null) {
                    initDialog();
                }
                if (anim != null) {
                    anim.cancel();
                }
                alertDialog.show();
            } else {
                Intent nearByIntent = new Intent(AddScanLockActivity.this, AddNearbyLockActivity.class);
                nearByIntent.putParcelableArrayListExtra("bluetooth", scanDeviceList);
                // An ArrayList of byte arrays goes through the Serializable overload of putExtra,
                // because ArrayList is Serializable.
                nearByIntent.putExtra("manufacture", recordList);
                startActivity(nearByIntent);
                finish();
            }
        }
    };

    NormalAlertDialog alertDialog;

    private void initDialog() {
        alertDialog = new NormalAlertDialog.Builder(this)
                .setTitleVisible(false)
                .setHeight(0.23f)
                .setWidth(0.72f)
                .setContentText(getString(R.string.str_Java_Scan_Failed))
                .setContentTextSize(16)
                .setContentTextColor(R.color.blackword)
                .setLeftButtonText(getString(R.string.str_Java_donot_add))
                .setRightButtonText(getString(R.string.str_Java_scan_again))
                .setLeftButtonTextColor(R.color.blueword_0076ff)
                .setRightButtonTextColor(R.color.blueword_0076ff)
                .setButtonTextSize(18)
                .setCanceledOnTouchOutside(false)
                .setOnclickListener(new DialogOnClickListener() {
                    @Override
                    public void clickLeftButton(View view) {
                        // Same routing as notAddLock, but with no scan to stop, because this
                        // dialog only appears after the timeout.
                        alertDialog.dismiss();
                        if (backType == BACK_TO_MAIN) {
                            Intent intent = new Intent(AddScanLockActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (backType == BACK_TO_OTHER) {
                            Intent intent = new Intent(AddScanLockActivity.this, AddLockActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }

                    @Override
                    public void clickRightButton(View view) {
                        // Starts a new scan and restarts the animation from its start; if
                        // Bluetooth was turned off meanwhile, scanDevice shows a toast and
                        // finishes instead.
                        scanDevice();
                        anim.start();
                        alertDialog.dismiss();
                    }
                })
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation and any scan still running, so the listener is not left active after
        // the activity is destroyed.
        anim.cancel();
        if (bleManager.isInScanning()) {
            bleManager.stopScan(scanDeviceListener);
        }
    }
}

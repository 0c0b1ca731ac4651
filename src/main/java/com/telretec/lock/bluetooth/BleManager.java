/*
 * Drives Bluetooth LE traffic between the app and a lock through one shared BleBluetooth: scanning
 * by name, connecting, subscribing to notifications, writing command frames and routing each
 * reply. write(byte[], callback) stores the callback in responseCallback, and notifyCallback
 * parses every notification with the lock's key and hands it to the callback stored last, so only
 * the latest command's handler receives replies. handleConnect records the operation's state;
 * after service discovery mBleGattCallback sends the build-connect order plus the follow-up that
 * connectType selects. The build-connect reply saves a random value that verify, register and
 * invite payloads encrypt, and a verify reply updates the local database and, when online, the
 * server.
 */
package com.telretec.lock.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.bean.SyncLockHighSet;
import com.telretec.lock.bean.SyncLockInfo;
import com.telretec.lock.db.DaoSession;
import com.telretec.lock.db.Lock;
import com.telretec.lock.db.LockDao;
import com.telretec.lock.db.UserLockRelation;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.utils.AESUtils;
import com.telretec.lock.utils.Constants;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.NetUtils;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.bluetooth.BleGattCallback;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.hanlder.DefaultBleExceptionHandler;
import com.clj.fastble.scan.ListScanCallback;
import com.clj.fastble.scan.PeriodScanCallback;
import com.lzy.okhttputils.OkHttpUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Held as a process-wide singleton, so userLock, responseCallback, connectType and deviceName
 * describe only the latest operation: each entry point overwrites them.
 */
public class BleManager {
    private static final String TAG = "BleManager";

    /**
     * All command frames are written to UUID_WRITE, and replies arrive as notifications on
     * UUID_NOTIFY; both characteristics sit under UUID_SERVICE.
     */
    public static final String UUID_SERVICE = "0000ff00-0000-1000-8000-00805f9b34fb";//UUID号为0xFF00的服务
    public static final String UUID_NOTIFY = "0000ff02-0000-1000-8000-00805f9b34fb";//UUID号为0xFF02的通知服务
    public static final String UUID_WRITE = "0000ff01-0000-1000-8000-00805f9b34fb";//UUID号为0xFF01的写服务
    //设置蓝牙连接超时时间
    public static final int connect_time_out = 10000;
    /**
     * Set to 1 or 0 from bit 2 of byte 15 of each successful connect-verify reply, as parsed in
     * sendConnectVerifyOrder.
     */
    public int BleMgr_PassageMode;

    private static BleManager manager;
    /**
     * Created by the first init call and kept across later init calls; every method that
     * dereferences it without a null check throws until init has run.
     */
    private static BleBluetooth bleBluetooth;
    /**
     * Replaced on every init call; handleException uses whichever handler was built last.
     */
    private static DefaultBleExceptionHandler bleExceptionHandler;
    /**
     * Reply handler for the most recently written command. write replaces it and notifyCallback
     * reads it. Intermediate frames of a multi-frame command set it to null, so their
     * notifications are dropped.
     */
    public OnResponseCallback responseCallback;
    private Context mContext;

    /**
     * Lock relation of the current operation. It supplies the temporary key for parsing replies
     * and for every encrypted command. While it is null, replies are parsed with the key stored
     * under the lock_tempk preference.
     */
    public UserLockRelation userLock;
    private BluetoothDevice connectDevice;

    /**
     * Name used for the scan-and-connect, and carried in the event posted on disconnect or
     * connection failure.
     */
    private String deviceName;
    /**
     * Chosen by handleConnect; onServicesDiscovered reads it to decide which order to send once
     * the link is up.
     */
    private int connectType;

    /**
     * Creates the instance on the first call; the constructor is private, so this is the only way
     * to obtain it.
     */
    public static BleManager getInstance() {
        if (manager == null) {
            manager = new BleManager();
        }
        return manager;
    }
    private BleManager() {
    }
    /**
     * Must run before the other Bluetooth calls. The context is cast to Activity, so a
     * non-Activity context throws ClassCastException.
     */
    public void init(Context context) {
        this.mContext = context;
        if (bleBluetooth == null) {
            bleBluetooth = new BleBluetooth(context);
        }
        // If Bluetooth is off, BleBluetooth is asked to enable it through the Activity with
        // request code 1.
        bleBluetooth.enableBluetoothIfDisabled((Activity) context, 1);
        bleExceptionHandler = new DefaultBleExceptionHandler(context);
    }

    /**
     * Delegates to the handler from the last init; before init that handler is null.
     */
    public static void handleException(BleException exception) {
        bleExceptionHandler.handleException(exception);
    }

    /**
     * Returns whatever startLeScan reports, which tells the caller whether the scan began.
     */
    public boolean scanDevice(ListScanCallback callback) {
       return scanAllDevice(callback);
    }

    public void connectDevice(BluetoothDevice bleDevice, BleGattCallback bleGattCallback) {

        connect(bleDevice, bleGattCallback);
    }

    /**
     * Scans for a device with this name and connects when it is found, giving up after
     * timeoutMillis; the boolean comes straight from BleBluetooth.scanNameAndConnect.
     */
    public boolean connectDevice(String name, long timeoutMillis, BleGattCallback bleGattCallback) {

       return scanNameAndConnect(name, timeoutMillis, bleGattCallback);
    }

    public boolean notifyDevice(String serviceUUID, String characterUUID, BleCharacterCallback callback) {
       return enableNotifyOfCharacteristic(serviceUUID, characterUUID, callback);
    }
    /**
     * Subscribes notifyCallback to the lock's notify characteristic; replies to every command
     * reach responseCallback only through this subscription.
     */
    public boolean notifyDevice() {
        return notifyDevice(UUID_SERVICE, UUID_NOTIFY, notifyCallback);
    }

    public boolean indicateDevice(String serviceUUID, String characterUUID, BleCharacterCallback callback) {
       return enableIndicateOfCharacteristic(serviceUUID, characterUUID, callback);
    }

    /**
     * Returns whether the write was started, not whether the lock accepted it; the lock's answer
     * comes later as a notification.
     */
    public boolean writeDevice(String serviceUUID, String characterUUID, byte[] data, BleCharacterCallback callback) {
        return writeDataToCharacteristic(serviceUUID, characterUUID, data, callback);
    }

    /**
     * Sets responseCallback before issuing the write so that the reply notification reaches this
     * callback; another write before the reply arrives redirects it. The outcome of the write
     * itself is only logged by writeCallback, and the boolean from writeDevice is not used.
     */
    public void write(byte[] data, OnResponseCallback callback) {
        responseCallback = callback;
        writeDevice(UUID_SERVICE, UUID_WRITE, data, writeCallback);
    }

    public boolean readDevice(String serviceUUID, String characterUUID, BleCharacterCallback callback) {
        return readDataFromCharacteristic(serviceUUID, characterUUID, callback);
    }

    /**
     * Logs the scanning, connected and service-discovered flags alongside the state, then returns
     * the connection state alone.
     */
    public int getBluetoothState() {
        LogUtils.d("BleManager",
                "ConnectionState:  " + bleBluetooth.getConnectionState()
                   + "\nisInScanning: " + bleBluetooth.isInScanning()
                   + "\nisConnected: " + bleBluetooth.isConnected()
                   + "\nisServiceDiscovered: " + bleBluetooth.isServiceDiscovered()
        );
        return bleBluetooth.getConnectionState();
    }

    public void refreshDeviceCache() {
        bleBluetooth.refreshDeviceCache();
    }

    /**
     * Closes the current GATT without a separate disconnect; it is called before every fresh
     * connect and after a disconnect or failure. Before init it does nothing.
     */
    public void autoCloseBluetoothGatt() {
        if (bleBluetooth != null) {
            bleBluetooth.closeBluetoothGatt();
        }
    }
    /**
     * Disconnects, then refreshes the device cache. While the refresh reports true the method
     * calls itself again, and the GATT is closed on the first call where the refresh returns
     * false. When no GATT exists it does nothing.
     */
    public void manualCloseBluetoothGatt() {
        if (bleBluetooth != null) {
            if (bleBluetooth.getBluetoothGatt() != null) {
                bleBluetooth.getBluetoothGatt().disconnect();

                final boolean refresh = bleBluetooth.refreshDeviceCache();

                if (refresh) {
                    manualCloseBluetoothGatt();
                } else {
                    bleBluetooth.closeBluetoothGatt();
                }
            }
        }
    }

    /**
     * Reads the BLE system feature through mContext, so init must have stored a context first.
     */
    public boolean isSupportBle() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void enableBluetooth() {
        if (bleBluetooth != null) {
            bleBluetooth.enableBluetooth();
        }
    }
    public void disableBluetooth() {
        if (bleBluetooth != null) {
            bleBluetooth.disableBluetooth();
        }
    }

    /**
     * Returns false before init instead of throwing, unlike the state queries below.
     */
    public boolean isBlueEnable() {

        return bleBluetooth != null ? bleBluetooth.isBlueEnable() : false;
    }

    /**
     * The state queries from here on dereference bleBluetooth directly and throw if init has not
     * run.
     */
    public boolean isInScanning() {
        return bleBluetooth.isInScanning();
    }

    public  boolean isConnectingOrConnected() {
        return bleBluetooth.isConnectingOrConnected();
    }

    public boolean isConnected() {
        return bleBluetooth.isConnected();
    }

    public boolean isServiceDiscovered() {
        return bleBluetooth.isServiceDiscovered();
    }

    public void stopListenCharacterCallback(String uuid) {
        bleBluetooth.removeGattCallback(uuid);
    }

    public void stopListenConnectCallback() {
        bleBluetooth.removeConnectGattCallback();
    }

    /**
     * Builds a new connector for the service and characteristic pair on each call; no callback is
     * given because nothing is listened for.
     */
    public boolean stopNotify(String serviceUUID, String characterUUID) {
        return bleBluetooth.newBleConnector().withUUIDString(serviceUUID, characterUUID, null).disableCharacteristicNotify();
    }

    public boolean stopIndicate(String serviceUUID, String characterUUID) {

        return bleBluetooth.newBleConnector().withUUIDString(serviceUUID, characterUUID, null).disableCharacteristicIndicate();
    }

    private boolean scanAllDevice(ListScanCallback callback) {
        return bleBluetooth.startLeScan(callback);
    }

    public void stopScan(PeriodScanCallback callback) {
        bleBluetooth.stopScan(callback);
    }

    private void connect(BluetoothDevice bleDevice, BleGattCallback bleGattCallback) {
        bleBluetooth.connect(bleDevice, true, bleGattCallback);
    }

    public BluetoothDevice getConnectDevice() {
       return bleBluetooth != null ? bleBluetooth.getConnectDevice() : null;
    }

    private boolean scanNameAndConnect(String  name, long timeoutMillis, BleGattCallback gattCallback) {

        return bleBluetooth.scanNameAndConnect(name, timeoutMillis, false, gattCallback);
    }

    /**
     * Each helper here builds a fresh connector bound to the service and characteristic pair and
     * passes characterUUID along with the callback.
     */
    private boolean enableNotifyOfCharacteristic(String serviceUUID, String characterUUID,
                                                BleCharacterCallback callback) {
        return bleBluetooth.newBleConnector()
                .withUUIDString(serviceUUID, characterUUID, null)
                .enableCharacteristicNotify(callback, characterUUID);
    }

    private boolean enableIndicateOfCharacteristic(String serviceUUID, String characterUUID,
                                                  BleCharacterCallback callback) {
        return bleBluetooth.newBleConnector().withUUIDString(serviceUUID, characterUUID, null).enableCharacteristicIndicate(callback, characterUUID);
    }

    private boolean writeDataToCharacteristic(String serviceUUID, String characterUUID, byte[] data,
                                             BleCharacterCallback callback) {

        // Returns whether the write was queued; its result is delivered to the given callback.
        return bleBluetooth.newBleConnector().withUUIDString(serviceUUID, characterUUID, null).writeCharacteristic(data, callback, characterUUID);
    }

    private boolean readDataFromCharacteristic(String serviceUUID, String characterUUID,
                                              BleCharacterCallback callback) {

        return bleBluetooth.newBleConnector().withUUIDString(serviceUUID, characterUUID, null).readCharacteristic(callback, characterUUID);
    }

    /**
     * Single handler for every notification from the lock. The raw value is parsed with the
     * temporary key of userLock, or with the lock_tempk preference when userLock is null, and the
     * result goes to responseCallback.
     */
    BleCharacterCallback notifyCallback = new BleCharacterCallback() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {
           LogUtils.d(TAG, "notifyCallback success： \n" + Arrays.toString(characteristic.getValue()) + "\n" + BluetoothUtils.bytesToHexString(characteristic.getValue()));

            byte[] value = characteristic.getValue();
            byte[] responseData = null;
            // lock_tempk is the same preference sendRegisterVerifyOrder reads its key from, so
            // replies received before a lock relation is set are parsed with that key.
            if (userLock == null) {
              responseData = BluetoothUtils.parseResponseData(value,
                      BluetoothUtils.hexStringToBytes((String)SPUtils.get(MyApplication.mContext, "lock_tempk","")));

            } else {
              responseData = BluetoothUtils.parseResponseData(value,
                       BluetoothUtils.hexStringToBytes(userLock.getTempK()));
            }
            LogUtils.d(TAG, "responseData: \n" + BluetoothUtils.bytesToHexString(characteristic.getValue()));

            // A null parse result or a frame of 5 bytes or fewer is dropped without calling any
            // callback. Otherwise byte 3 selects the rule: below 3, byte 5 decides (0x01 success,
            // anything else failure); from 3 up the reply always counts as success. Example: byte
            // 3 = 0x02 with byte 5 = 0x04 gives onFailure; byte 3 = 0x0A gives onSuccess whatever
            // byte 5 holds. Bytes are signed, so values of 0x80 and above compare below 3.
            if (responseData != null && responseData.length > 5) {
                if (responseData[3] < 0x03) {
                    if (responseData[5] == 0x01) {
                        if (responseCallback != null) {
                            responseCallback.onSuccess(responseData);
                        }
                    } else {
                        if (responseCallback != null) {
                            responseCallback.onFailure(responseData);
                        }
                    }
                } else {
                        if (responseCallback != null) {
                        responseCallback.onSuccess(responseData);
                    }
                }
            }
        }

        // A failed notification is only logged and passed to the exception handler;
        // responseCallback is not told.
        @Override
        public void onFailure(BleException exception) {
            LogUtils.e(TAG, "notify指定Characteristic上数据失败");
            handleException(exception);
        }
    };

    /**
     * Shared by every write. It only logs and reports errors; the command's result arrives through
     * notifyCallback.
     */
    BleCharacterCallback writeCallback = new BleCharacterCallback() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {
           LogUtils.d(TAG, "写入成功 write: \n" + Arrays.toString(characteristic.getValue()));
        }

        @Override
        public void onFailure(BleException exception) {
           LogUtils.e(TAG, "写入失败 write: \n" + exception.toString());
            handleException(exception);
        }
    };

    /**
     * Connection lifecycle used by handleConnect. A successful connect triggers service discovery,
     * discovery triggers the first order for connectType, and a disconnect or failure resets the
     * verify flag and tears the GATT down.
     */
    BleGattCallback mBleGattCallback = new BleGattCallback() {
        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status) {

            // Nothing can be written until services are discovered; onServicesDiscovered continues
            // the sequence.
            gatt.discoverServices();

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

           // Hands the work to MyApplication.mainHandler instead of running it inside the GATT
           // callback.
           MyApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // NORMAL builds the link and then verifies; INVITE builds the link and then
                    // sends the invite; the two change cases only build the link. Any other
                    // connectType sends nothing, but notifications are still enabled below.
                    switch (connectType) {
                        case Constants.BLE_CONNECT_NORMAL:
                            sendBuildAndConnectVerifyOrder(userLock, responseCallback);
                            break;
                        case Constants.BLE_CONNECT_INVITE:
                            sendInviteUser(userLock, responseCallback);
                            break;
                        case Constants.BLE_CONNECT_CHANGE_ADMIN:
                            sendBuildConnectOrder(responseCallback);
                            break;
                        case Constants.BLE_CONNECT_CHANGE_SCAN:
                            sendBuildConnectOrder(responseCallback);
                            break;

                    }

                    // Enables reply notifications after the switch; replies to any command reach
                    // responseCallback only through this subscription.
                    notifyDevice();

                }
            });

        }

        @Override
        public void onConnectFailure(BleException exception) {

           LogUtils.d(TAG, "服务连接失败，请确保你在改锁附近！！！");
            handleException(exception);
            // The stored callback receives the exception text as bytes rather than a lock frame;
            // the UI cleanup then runs on the handler.
            if (responseCallback != null) {
                responseCallback.onFailure(exception.toString().getBytes());
            }
            MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(MyApplication.mContext.getString(R.string.ble_connect_failure));
                        // Setting need_connect_verify makes write(UserLockRelation, …) run the
                        // verify exchange again the next time it finds the same device connected.
                        MyApplication.need_connect_verify = true;

                        stopNotify(UUID_SERVICE, UUID_NOTIFY);
                        autoCloseBluetoothGatt();
                        // Posts a MessageEvent with code 7 and the device name on EventBus for its
                        // subscribers.
                        MessageEvent messageEvent = new MessageEvent(7);
                        messageEvent.setContent(deviceName);
                        EventBus.getDefault().post(messageEvent);
                    }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
           LogUtils.d(TAG, "status" + status + "newState" + newState);

        }

        @Override
        public void onDisconnnect(BleException exception) {

           // Same cleanup as onConnectFailure, except that responseCallback is not notified, so a
           // command waiting for a reply gets no answer from here.
           LogUtils.d(TAG, "蓝牙断开");
            MyApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortToast(MyApplication.mContext.getString(R.string.ble_disconnect));
                    MyApplication.need_connect_verify = true;
                    stopNotify(UUID_SERVICE, UUID_NOTIFY);
                    autoCloseBluetoothGatt();
                    MessageEvent messageEvent = new MessageEvent(7);
                    messageEvent.setContent(deviceName);
                    EventBus.getDefault().post(messageEvent);
                }
            });
        }
    };

    private boolean tempkCanUse() {
       return true;
    }


    /**
     * Receives the parsed reply frame. On a connection failure onFailure gets exception text bytes
     * instead, and write(UserLockRelation, …) may report the bytes of the string success without
     * any reply from the lock.
     */
    public interface OnResponseCallback {
        void onSuccess(byte[] responseData);
        void onFailure(byte[] responseData);
    }
    /**
     * Used by handleSendOTAData, which also reports progress after each acknowledged chunk.
     */
    public interface OnUploadCallback {
        void onSuccess(byte[] responseData);
        void onFailure(byte[] responseData);
        void onUpProgress(long currentSize, long totalSize, float progress);

    }

    /**
     * Entry point for ordinary lock operations. It makes sure the phone is connected to deviceName
     * and verified, then reports success so the caller can send its command. If unconnected or
     * connected to another device, it closes the GATT and reconnects with BLE_CONNECT_NORMAL, and
     * verify runs after discovery. If connected to the same name (compared without case), it
     * verifies again when need_connect_verify is set and otherwise succeeds at once.
     */
    public void write(UserLockRelation userLockRelation, final String deviceName,final OnResponseCallback callback) {
        // Without BLE support it shows a toast and returns without calling the callback.
        if (!isSupportBle()) {
            ToastUtil.showShortToast("该设备不支持Ble蓝牙");
            return;
        }

        userLock = userLockRelation;

        if(tempkCanUse()) {
            if (!isConnected()) {
                 // 开启扫描， 自动连接
                autoCloseBluetoothGatt();
                handleConnect(userLock, deviceName, callback, Constants.BLE_CONNECT_NORMAL);

            } else {
                // 检查连接的蓝牙是否是该次操作所需要的蓝牙，如果不是断开连接重连
                if(deviceName.equalsIgnoreCase(getConnectDevice().getName())) {
                    //检查此时是否已经连接校验接口,是则连接成功直接执行操作， 否则执行先连接校验
                    if(MyApplication.need_connect_verify) {
                        sendBuildAndConnectVerifyOrder(userLockRelation, callback);
                    } else {
                        callback.onSuccess("success".getBytes());
                    }
                } else {
                    autoCloseBluetoothGatt();
                    handleConnect(userLock, deviceName, callback, Constants.BLE_CONNECT_NORMAL);
                }

            }
        }

    }

    /**
     * 发送邀请用户
     */
    public void writeInvite(UserLockRelation userLockRelation, final String deviceName,final OnResponseCallback callback) {

        // Same connect-or-reuse pattern as write(UserLockRelation, …) with connectType INVITE. On
        // an existing link to the same device, however, the invite is sent directly, with no check
        // of need_connect_verify and no verify step.
        userLock = userLockRelation;
        if (!isConnected()) {
            autoCloseBluetoothGatt();
            handleConnect(userLock, deviceName, callback, Constants.BLE_CONNECT_INVITE);
        } else {
            // 检查连接的蓝牙是否是该次操作所需要的蓝牙，如果不是断开连接重连
            if(deviceName.equalsIgnoreCase(getConnectDevice().getName())) {
                sendInviteUser(userLockRelation, callback);
            } else {
                autoCloseBluetoothGatt();
                handleConnect(userLock, deviceName, callback, Constants.BLE_CONNECT_INVITE);
            }

        }

    }

    /**
     * 变更管理员
     */
    public void writeChangeManager(UserLockRelation userLockRelation, final String deviceName,final OnResponseCallback callback) {

       // On an existing link to the same device, only the build-connect order is sent through
       // sendChangeMangerOrder. Otherwise the link is rebuilt with CHANGE_ADMIN, which also sends
       // only that order after discovery.
       userLock = userLockRelation;
        if (!isConnected()) {
            autoCloseBluetoothGatt();
            handleConnect(userLock, deviceName, callback, Constants.BLE_CONNECT_CHANGE_ADMIN);
        } else {
            // 检查连接的蓝牙是否是该次操作所需要的蓝牙，如果不是断开连接重连
            if(deviceName.equalsIgnoreCase(getConnectDevice().getName())) {
                sendChangeMangerOrder(userLock, callback);
            } else {
                autoCloseBluetoothGatt();
                handleConnect(userLock, deviceName, callback, Constants.BLE_CONNECT_CHANGE_ADMIN);
            }

        }

    }

    /**
     * Stores the operation's state before connecting, because mBleGattCallback reads connectType,
     * userLock, responseCallback and deviceName later, when services are found or the link fails.
     * The scan gives up after connect_time_out milliseconds (10000).
     */
    public void handleConnect(UserLockRelation userLock, final String deviceName, final OnResponseCallback callback, int connectType) {
        this.userLock = userLock;
        this.connectType = connectType;
        this.responseCallback = callback;
        this.deviceName = deviceName;
        connectDevice(deviceName, connect_time_out, mBleGattCallback);
    }

    /**
     * Two-step handshake: build-connect first, which stores lock_random, then connect-verify,
     * which encrypts that random value. The verify is posted to mainHandler from the build reply,
     * so it runs outside notifyCallback. A build failure goes straight to callback and the verify
     * is skipped.
     */
    public void sendBuildAndConnectVerifyOrder(final UserLockRelation userLock, final OnResponseCallback callback) {
        sendBuildConnectOrder(new OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendConnectVerifyOrder(userLock, callback);
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                    callback.onFailure(responseData);
            }
        });
    }

    /**
     * Same chaining as sendBuildAndConnectVerifyOrder, but the second step is the invite order,
     * which also needs the fresh lock_random.
     */
    private void sendInviteUser(final UserLockRelation userLock, final OnResponseCallback callback) {
        sendBuildConnectOrder(new OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendInviteUserOrder(userLock, callback);
                    }
                });
            }

            @Override
            public void onFailure(byte[] responseData) {
                callback.onFailure(responseData);
            }
        });
    }
    /**
     * Sends only the build-connect order and forwards its reply to callback.
     */
    public void sendChangeMangerOrder(final UserLockRelation userLock, final OnResponseCallback callback) {
        sendBuildConnectOrder(callback);
    }

    /**
     * 发送建立蓝牙连接指令
     * @param callback
     */
    public void sendBuildConnectOrder(final OnResponseCallback callback) {
         // An unencrypted single frame with no payload; its reply carries the random value that
         // later verify, register and invite payloads encrypt.
         write(BluetoothUtils.getSingleFrameNotEncrypt(Constants.BLE_BULID_BLE_CONNECT, null), new OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                LogUtils.d(TAG, "建立蓝牙接口返回成功：" + BluetoothUtils.bytesToHexString(responseData));
                // Byte 3 is treated as a length. When it is above 2, bytes from index 5 up to but
                // not including 5 + length - 1, capped at the array end, are passed through
                // handleByte and stored as hex under lock_random. Example: length 10 in a 20-byte
                // reply copies indices 5 to 13, nine bytes. At 2 or less, lock_random keeps its
                // previous value.
                if (responseData[3] > 2) {
                    byte[] dataInfo = Arrays.copyOfRange(responseData, 5, Math.min(responseData[3]+5-1, responseData.length));
                    SPUtils.put(MyApplication.mContext,"lock_random", BluetoothUtils.bytesToHexString(BluetoothUtils.handleByte(dataInfo)));
                }
                // Success is passed on even when no random value was stored.
                callback.onSuccess(responseData);
            }

            @Override
            public void onFailure(byte[] responseData) {
                LogUtils.d(TAG, "建立蓝牙接口返回失败：" + BluetoothUtils.bytesToHexString(responseData));
                callback.onFailure(responseData);

                MyApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToastDebug("建立蓝牙接口返回失败 命令0x01");
                    }
                });

            }
        });

    }

    /**
     * The payload is the AES block of tempKLife followed by lock_random, keyed by the relation's
     * tempK, with appToken appended; every input is a hex string decoded first. The payload is
     * split into frames, and each frame is written after a sleep of EVERY_FRAME_SLEEP, so the
     * calling thread blocks for the whole sequence.
     */
    public void sendConnectVerifyOrder(final UserLockRelation userLockRelation, final OnResponseCallback callback) {

        final String tempkStr = userLockRelation.getTempK();
        final String appTokenStr = userLockRelation.getAppToken();
        final String tempkLifeStr = userLockRelation.getTempKLife();
        // lock_random is written by sendBuildConnectOrder, so the build-connect reply must have
        // arrived before this runs.
        final String randomStr = (String) SPUtils.get(MyApplication.mContext, "lock_random", "");

        LogUtils.d(TAG, "tempkLife: " + tempkLifeStr + "\nrandom: " + randomStr);

        byte[] tempk = BluetoothUtils.hexStringToBytes(tempkStr);
        byte[] appToken = BluetoothUtils.hexStringToBytes(appTokenStr);
        byte[] tempkLife = BluetoothUtils.hexStringToBytes(tempkLifeStr);
        byte[] random = BluetoothUtils.hexStringToBytes(randomStr);

        // tempkData is tempkLife followed by random; for example, 4 life bytes and 8 random bytes
        // give 12 bytes, with random starting at index 4.
        byte[] tempkData = new byte[tempkLife.length + random.length];
        System.arraycopy(tempkLife, 0, tempkData,0,tempkLife.length);
        System.arraycopy(random,0,tempkData,tempkLife.length,random.length);
        byte[] tempkEncryData = AESUtils.AESEncryptAndDecrypt(tempkData, tempk, Constants.BLE_FREME_ENCRYPT);

        LogUtils.d(TAG, "tempkEncryData" + BluetoothUtils.bytesToHexString(tempkEncryData));

        // The data is the encrypted block followed by appToken; its length is logged before
        // splitting.
        byte[] data = new byte[tempkEncryData.length + appToken.length];
        System.arraycopy(tempkEncryData,0,data,0,tempkEncryData.length);
        System.arraycopy(appToken,0,data,tempkEncryData.length,appToken.length);

        LogUtils.d(TAG, "多帧数据长度：" + data.length);
        
        ArrayList<byte[]> mutilFrame = BluetoothUtils.getMultiFrameNotEncrypt(Constants.BLE_CONNECT_VERIFY, data);

        LogUtils.d(TAG, "拆分的帧数为：" + mutilFrame.size());

        // Only the last frame carries a reply handler. Earlier frames pass null, which clears
        // responseCallback, so any notification they trigger is ignored. The sleep runs before
        // every frame, the first included.
        for (int i = 0; i< mutilFrame.size(); i++) {
            SystemClock.sleep(Constants.EVERY_FRAME_SLEEP);
            if (i == mutilFrame.size() -1) {
                write(mutilFrame.get(i), new OnResponseCallback() {
                    @Override
                    public void onSuccess(byte[] responseData) {
                        LogUtils.d(TAG, "连接校验接口返回成功：" + BluetoothUtils.bytesToHexString(responseData));
                        // Parses versions, power, config and sensors into the database and the
                        // server before the passage-mode bit is read.
                        handleLockStateData(userLockRelation, responseData);
                        char TdType ='0';
                        try {
                            // Integer.toBinaryString of the sign-extended byte drops leading
                            // zeros, so charAt(length - 3) is bit 2 of byte 15, the same bit
                            // saveInfoToDb stores as TdType from lockConfig[0]. Example: 0x04
                            // gives "100", index 0 holds '1', so passage mode is 1; 0x03 gives
                            // "11", index -1 throws, and the catch leaves '0'.
                            String strLockConf = Integer.toBinaryString(responseData[15]);
                            TdType=strLockConf.charAt(strLockConf.length()-4+1);
                        } catch (Exception e) { }

                        if (TdType == '1') {
                            BleMgr_PassageMode = 1;
                            // The userLock field, not the userLockRelation parameter, picks the
                            // database row here.
                            if(userLock != null)  saveLockStatusToDb(userLock,1);
                        } else {
                            BleMgr_PassageMode = 0;
                            if(userLock != null)  saveLockStatusToDb(userLock,0);
                        }
                        // Clearing the flag lets write(UserLockRelation, …) skip verification
                        // while this link stays up.
                        MyApplication.need_connect_verify = false;

                        callback.onSuccess(responseData);


                    }

                    @Override
                    public void onFailure(final byte[] responseData) {
                        LogUtils.d(TAG, "连接校验接口返回失败：" + BluetoothUtils.bytesToHexString(responseData));
                        callback.onFailure(responseData);

                        MyApplication.need_connect_verify = true;
                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                               switch (responseData[5]) {
                                   case 0x02:
                                       LogUtils.d(TAG, "随机数错误");
                                       ToastUtil.showShortToastDebug("随机数错误");
                                       break;
                                   case 0x03:
                                       LogUtils.d(TAG, "非法用户");
                                       ToastUtil.showShortToastDebug("非法用户");
                                       break;
                                   case 0x04:
                                       LogUtils.d(TAG, "秘钥的 CNTR 值错误");
                                       ToastUtil.showShortToastDebug("秘钥的 CNTR 值错误");
                                       break;
                                   case 0x05:
                                       LogUtils.d(TAG, "秘钥的 TempKLife 值错误");
                                       ToastUtil.showShortToastDebug("秘钥的 TempKLife 值错误");
                                       break;
                                   case 0x06:
                                       LogUtils.d(TAG, "智能锁没有被配置过");
                                       ToastUtil.showShortToastDebug("智能锁没有被配置过");
                                       break;
                                   case 0x07:
                                       LogUtils.d(TAG, "您的锁未添加成功，或已做了恢复出厂设置，请重新添加");
                                       ToastUtil.showShortToastDebug("您的锁未添加成功，或已做了恢复出厂设置，请重新添加");
                                       break;
                                   default:
                                       return;

                               }
                            }
                        });


                    }
                });
            } else {
                write(mutilFrame.get(i), null);
            }
        }
    }


    /**
     * Sends the password unencrypted as a single frame; getBytes uses the platform default
     * charset.
     */
    public void sendVerifyAdminPwdOrder(String adminPwd,final OnResponseCallback callback) {
        write(BluetoothUtils.getSingleFrameNotEncrypt(Constants.BLE_VERIFY_LOCK_ADMIN_PWD, adminPwd.getBytes()), new OnResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
               LogUtils.d(TAG, "验证智能锁管理密码成功" + BluetoothUtils.bytesToHexString(data));
               callback.onSuccess(data);
            }

            @Override
            public void onFailure(byte[] data) {
                 LogUtils.d(TAG, "验证智能锁管理密码失败" + BluetoothUtils.bytesToHexString(data));
                 callback.onFailure(data);

            }
        });
    }



    /**
     * Every input comes from preferences (lock_tempk, lock_tempk_life, lock_app_token,
     * lock_extra1, lock_extra2, lock_random) rather than from a lock relation. The payload is the
     * AES block of tempKLife plus random under tempK, then appToken, extra1 and extra2, sent in
     * frames as in sendConnectVerifyOrder.
     */
    public void sendRegisterVerifyOrder(final UserLockRelation userLockRelation, final OnResponseCallback callback) {

        final String tempkStr = (String)SPUtils.get(MyApplication.mContext, "lock_tempk", "");
        final String tempkLifeStr = (String) SPUtils.get(MyApplication.mContext, "lock_tempk_life", "");
        final String appTokenStr = (String) SPUtils.get(MyApplication.mContext, "lock_app_token" , "");
        final String extraStr1 =  (String) SPUtils.get(MyApplication.mContext,"lock_extra1" , "");
        final String extraStr2 =  (String) SPUtils.get(MyApplication.mContext,"lock_extra2" , "");
        final String randomStr =  (String) SPUtils.get(MyApplication.mContext,"lock_random" , "");

        LogUtils.d(TAG,"PEK(SN, USRID): " + extraStr1 +
                           "\nPEK(SN, USRID): " + extraStr2 +
                "\ntempkLife: " + tempkLifeStr + "\nrandom: " + randomStr);

        byte[] tempk = BluetoothUtils.hexStringToBytes(tempkStr);
        byte[] appToken = BluetoothUtils.hexStringToBytes(appTokenStr);
        byte[] extra1 = BluetoothUtils.hexStringToBytes(extraStr1);
        byte[] extra2 = BluetoothUtils.hexStringToBytes(extraStr2);
        byte[] tempkLife = BluetoothUtils.hexStringToBytes(tempkLifeStr);
        byte[] random = BluetoothUtils.hexStringToBytes(randomStr);

        LogUtils.d(TAG, "tempk:" + tempk.length + "apptoken:" + appToken.length + "extra1:" + extra1.length
                 + "extra2:" + extra2.length + "tempkLife:" + tempkLife.length + "random:" + random.length);

        byte[] tempkData = new byte[tempkLife.length + random.length];
        System.arraycopy(tempkLife, 0, tempkData,0,tempkLife.length);
        System.arraycopy(random,0,tempkData,tempkLife.length,random.length);
        byte[] tempkEncryData = AESUtils.AESEncryptAndDecrypt(tempkData, tempk, Constants.BLE_FREME_ENCRYPT);

        LogUtils.d(TAG, "tempkEncryData:" + BluetoothUtils.bytesToHexString(tempkEncryData));

        // Offsets accumulate: extra1 starts after the encrypted block and appToken, and extra2
        // after extra1. Example: sizes 16, 8, 4 and 4 put extra1 at 24 and extra2 at 28.
        byte[] data = new byte[tempkEncryData.length + appToken.length + extra1.length + extra2.length];
        System.arraycopy(tempkEncryData,0,data,0,tempkEncryData.length);
        System.arraycopy(appToken, 0, data, tempkEncryData.length,appToken.length);
        System.arraycopy(extra1, 0, data, appToken.length + tempkEncryData.length,extra1.length);
        System.arraycopy(extra2, 0, data, appToken.length + tempkEncryData.length + extra1.length,extra2.length);
        LogUtils.d(TAG, "多帧数据长度：" + data.length);
        ArrayList<byte[]> mutilFrame = BluetoothUtils.getMultiFrameNotEncrypt(Constants.BLE_REGISTER_VERIFY,data);
        LogUtils.d(TAG, "拆分的帧数为：" + mutilFrame.size());
        for (int i = 0; i< mutilFrame.size(); i++) {
            SystemClock.sleep(Constants.EVERY_FRAME_SLEEP);
            if (i == mutilFrame.size() -1) {
                write(mutilFrame.get(i), new OnResponseCallback() {
                    @Override
                    public void onSuccess(byte[] data) {
                         LogUtils.d(TAG, "注册校验接口返回成功：" + BluetoothUtils.bytesToHexString(data));
                         callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(byte[] data) {
                         LogUtils.d(TAG, "注册校验接口返回失败："+ BluetoothUtils.bytesToHexString(data));
                         callback.onFailure(data);
                         MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToastDebug("注册智能锁失败,请重新尝试  命令0x03");
                            }
                        });
                    }
                });
            } else {

                write(mutilFrame.get(i), null);
            }
        }



    }

    /**
     * Key material comes from the userLock field. The payload is the AES block of tempKLife plus
     * random under tempK, then appToken, then extra3, then extra2, so extra3 precedes extra2
     * although they are read in the other order.
     */
    public void sendInviteUserOrder(UserLockRelation userLockRelation, final OnResponseCallback callback) {
        final String tempkStr = userLock.getTempK();
        final String tempkLifeStr = userLock.getTempKLife();
        final String appTokenStr = userLock.getAppToken();
        final String extraStr2 =  userLock.getExtra2();
        final String extraStr3 =  userLock.getExtra3();
        final String randomStr =  (String) SPUtils.get(MyApplication.mContext, "lock_random", "");

        LogUtils.d(TAG,"PEK(SN): " + extraStr2 +
                "\nPEK(USEID1, USRID2): " + extraStr3 +
                "\ntempkLife: " + tempkLifeStr + "\nrandom: " + randomStr);

        byte[] tempk = BluetoothUtils.hexStringToBytes(tempkStr);
        byte[] appToken = BluetoothUtils.hexStringToBytes(appTokenStr);
        byte[] extra2 = BluetoothUtils.hexStringToBytes(extraStr2);
        byte[] extra3 = BluetoothUtils.hexStringToBytes(extraStr3);
        byte[] tempkLife = BluetoothUtils.hexStringToBytes(tempkLifeStr);
        byte[] random = BluetoothUtils.hexStringToBytes(randomStr);

        LogUtils.d(TAG, "tempk:" + tempk.length + "apptoken:" + appToken.length + "extra2:" + extra2.length
                + "extra3:" + extra3.length + "tempkLife:" + tempkLife.length + "random:" + random.length);
        byte[] tempkData = new byte[tempkLife.length + random.length];
        System.arraycopy(tempkLife, 0, tempkData,0,tempkLife.length);
        System.arraycopy(random,0,tempkData,tempkLife.length,random.length);
        byte[] tempkEncryData = AESUtils.AESEncryptAndDecrypt(tempkData, tempk, Constants.BLE_FREME_ENCRYPT);
        LogUtils.d(TAG, "tempkEncryData:" + BluetoothUtils.bytesToHexString(tempkEncryData));

        byte[] data = new byte[tempkEncryData.length + appToken.length + extra2.length + extra3.length];
        System.arraycopy(tempkEncryData,0,data,0,tempkEncryData.length);
        System.arraycopy(appToken, 0, data, tempkEncryData.length,appToken.length);
        System.arraycopy(extra3, 0, data, appToken.length + tempkEncryData.length,extra3.length);
        System.arraycopy(extra2, 0, data, appToken.length + tempkEncryData.length + extra3.length ,extra2.length);
        LogUtils.d(TAG, "多帧数据长度：" + data.length);
        ArrayList<byte[]> mutilFrame = BluetoothUtils.getMultiFrameNotEncrypt(Constants.BLE_INVITE_USER,data);
        LogUtils.d(TAG, "拆分的帧数为：" + mutilFrame.size());
        for (int i = 0; i< mutilFrame.size(); i++) {
            SystemClock.sleep(Constants.EVERY_FRAME_SLEEP);

            if (i == mutilFrame.size() -1) {
                write(mutilFrame.get(i), new OnResponseCallback() {
                    @Override
                    public void onSuccess(byte[] responseData) {
                        LogUtils.d(TAG, "邀请用户蓝牙接口返回成功：" + BluetoothUtils.bytesToHexString(responseData));
                        callback.onSuccess(responseData);
                    }

                    @Override
                    public void onFailure(byte[] responseData) {
                        LogUtils.d(TAG, "邀请用户蓝牙接口返回失败：" + BluetoothUtils.bytesToHexString(responseData));
                        callback.onFailure(responseData);

                        MyApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToastDebug("邀请用户蓝牙接口返回失败 命令0x04");
                            }
                        });
                    }
                });
            } else {

                write(mutilFrame.get(i), null);
            }
        }
    }

    /**
     * Same layout as the register payload, but tempK, tempKLife, appToken, extra1 and extra2 come
     * from the passed relation.
     */
    public void sendChangeAdminOrder(UserLockRelation userLock, final OnResponseCallback callback) {
        final String tempkStr = userLock.getTempK();
        final String tempkLifeStr = userLock.getTempKLife();
        final String appTokenStr = userLock.getAppToken();
        final String extraStr1 =  userLock.getExtra1();
        final String extraStr2 =  userLock.getExtra2();
        final String randomStr =  (String) SPUtils.get(MyApplication.mContext, "lock_random", "");

        LogUtils.d(TAG,"PEK(SN, USRID1): " + extraStr1 +
                "\nPEK(SN): " + extraStr2 +
                "\ntempkLife: " + tempkLifeStr + "\nrandom: " + randomStr);

        byte[] tempk = BluetoothUtils.hexStringToBytes(tempkStr);
        byte[] appToken = BluetoothUtils.hexStringToBytes(appTokenStr);
        byte[] extra1 = BluetoothUtils.hexStringToBytes(extraStr1);
        byte[] extra2 = BluetoothUtils.hexStringToBytes(extraStr2);
        byte[] tempkLife = BluetoothUtils.hexStringToBytes(tempkLifeStr);
        byte[] random = BluetoothUtils.hexStringToBytes(randomStr);

        LogUtils.d(TAG, "tempk:" + tempk.length + "apptoken:" + appToken.length + "extra1:" + extra1.length
                + "extra2:" + extra2.length + "tempkLife:" + tempkLife.length + "random:" + random.length);
        byte[] tempkData = new byte[tempkLife.length + random.length];
        System.arraycopy(tempkLife, 0, tempkData,0,tempkLife.length);
        System.arraycopy(random,0,tempkData,tempkLife.length,random.length);
        byte[] tempkEncryData = AESUtils.AESEncryptAndDecrypt(tempkData, tempk, Constants.BLE_FREME_ENCRYPT);
        LogUtils.d(TAG, "tempkEncryData:" + BluetoothUtils.bytesToHexString(tempkEncryData));
        byte[] data = new byte[tempkEncryData.length + appToken.length + extra1.length + extra2.length];
        System.arraycopy(tempkEncryData,0,data,0,tempkEncryData.length);
        System.arraycopy(appToken, 0, data, tempkEncryData.length,appToken.length);
        System.arraycopy(extra1, 0, data, appToken.length + tempkEncryData.length ,extra1.length);
        System.arraycopy(extra2, 0, data, appToken.length + tempkEncryData.length + extra1.length,extra2.length);
        LogUtils.d(TAG, "多帧数据长度：" + data.length);
        ArrayList<byte[]> mutilFrame = BluetoothUtils.getMultiFrameNotEncrypt(Constants.BLE_CHANGE_ADMIN,data);
        LogUtils.d(TAG, "拆分的帧数为：" + mutilFrame.size());
        for (int i = 0; i< mutilFrame.size(); i++) {
            SystemClock.sleep(Constants.EVERY_FRAME_SLEEP);

            if (i == mutilFrame.size() -1) {
                // The caller's callback is attached directly to the last frame, so the reply
                // reaches it without the logging or toasts the other multi-frame orders add.
                write(mutilFrame.get(i), callback);
            } else {

                write(mutilFrame.get(i), null);
            }
        }
    }

    /**
     * Encrypted single frame whose payload is openType followed by the current time bytes, keyed
     * by the tempK of userLock, which must already be set.
     */
    public void sendOpenDoorOrder(byte[] openType,final OnResponseCallback callback) {

        byte[] currentTime = BluetoothUtils.getCurrentTime();
        byte[] data = new byte[openType.length + currentTime.length];
        System.arraycopy(openType, 0, data,0,openType.length);
        System.arraycopy(currentTime, 0, data,openType.length,currentTime.length);
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_OPEN_DOOR, data, tempKey), callback);
    }

    /**
     * The user id is converted with getDeleteUserId before framing; the reply is logged and then
     * forwarded.
     */
    public void sendDeleteGeneralUserOrder(int id, final OnResponseCallback callback) {

        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_DELETE_GENERAL_USER, BluetoothUtils.getDeleteUserId(id), tempKey), new OnResponseCallback() {
            @Override
            public void onSuccess(byte[] responseData) {
                LogUtils.d(TAG, "删除普通用户蓝牙接口返回成功" + BluetoothUtils.bytesToHexString(responseData));
                callback.onSuccess(responseData);
            }

            @Override
            public void onFailure(byte[] responseData) {
                 LogUtils.d(TAG, "删除普通用户蓝牙接口返回失败" + BluetoothUtils.bytesToHexString(responseData));
                callback.onFailure(responseData);
            }
        });
    }

    /**
     * The senders from here on share one pattern: decode the tempK of userLock and write one
     * encrypted frame with the given command and payload, handing the reply straight to callback.
     */
    public void sendSetLockConfigOrder(byte[] data,final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_SET_LOCK_CONFIG, data, tempKey), callback);
    }

    public void sendQueryUserDataOrder(byte[] data, final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_QUERY_USER_DATA, data, tempKey), callback);
    }

    public void sendQueryUserValidTimeOrder(byte[] data, final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_QUERY_USER_VALID_TIME, data, tempKey), callback);
    }
    public void sendSetUserValidTimeOrder(byte[] data, final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_SET_USER_VALID_TIME, data, tempKey), callback);
    }

    public void sendDeletePwdUserOrder(byte[] data, final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_DELETE_PWD_USER, data, tempKey), callback);
    }

    public void sendSyncFinish(byte[] data, final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_SYNC_FINISH, data, tempKey), callback);

    }
    /**
     * The event-report queries carry no payload.
     */
    public void sendStateEventReport(final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_STATE_EVENT_REPORT, null, tempKey), callback);
    }

    public void sendOperateEventReport(final OnResponseCallback callback) {

        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_OPERATE_EVENT_REPORT, null, tempKey), callback);
    }

    public void sendConfigEventReport(final OnResponseCallback callback) {

        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_CONFIG_EVENT_REPORT, null, tempKey), callback);
    }

    public void sendWarnEventReport(final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_WARN_EVENT_REPORT, null, tempKey), callback);
    }

    public void sendFaultEventReport(final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_FAULT_EVENT_REPORT, null, tempKey), callback);
    }

    public void sendOTAReadyOrder(byte[] data, final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_OTA_READY, data, tempKey), callback);
    }

    /**
     * Writes already framed bytes as they are; handleSendOTAData does the framing and encryption.
     */
    public  void sendOTADataOrder(byte[] data,final OnResponseCallback callback) {
        write(data, callback);
    }

    public  void sendOTADataFinishOrder(final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_OTA_DATA_FINISH, null, tempKey), callback);
    }

    public  void sendOTAProgramOrder(final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_OTA_START_PROGRAM, null, tempKey), callback);
    }

    public void sendDeleteAdminLock(final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_DELETE_ADMIN_USER, null, tempKey), callback);
    }

    public void sendQueryLockSensorOrder(final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_QUERY_LOCK_SENSOR, null, tempKey), callback);
    }

    public void sendQueryLockVersionOrder(final OnResponseCallback callback) {
        byte[] tempKey = BluetoothUtils.hexStringToBytes(userLock.getTempK());
        write(BluetoothUtils.getSingleFrameEncrypt(Constants.BLE_QUERY_LOCK_VERSION, null, tempKey), callback);
    }

    /**
     * Offset of the next OTA byte to send, shared across handleSendOTAData calls; the upload
     * resumes from whatever value it holds.
     */
    public int currentSize;

    /**
     * Sends the file in chunks of at most 64 bytes, one chunk per call. Each chunk is split into
     * encrypted frames, and the reply to its last frame either finishes with onSuccess, once
     * currentSize reaches the length, or posts the next call to mainHandler. Example: 150 bytes go
     * as 64, 64 and 22, with progress 42.7%, 85.3% and 100%. A null file, or currentSize already
     * at or past the length, does nothing and calls no callback.
     */
    public void handleSendOTAData(final byte[] fileDatas, final OnUploadCallback callback) {
        byte[] datas = null;
        if (fileDatas != null) {
            int totalSize = fileDatas.length;
            int units = (int) Math.ceil(fileDatas.length / 64.0);
            if (currentSize < totalSize) {
                // 每次最多发送 64 字节
                if ( totalSize - currentSize <= 64) {
                    // The last chunk takes the remainder, so currentSize lands exactly on
                    // totalSize, which the equality test in the reply handler relies on.
                    datas = Arrays.copyOfRange(fileDatas, currentSize, fileDatas.length);
                    currentSize += (totalSize - currentSize);
                } else {
                    datas = Arrays.copyOfRange(fileDatas, currentSize, currentSize + 64);
                    currentSize += 64;
                }
                ArrayList<byte[]> multiFrameEncrypt = BluetoothUtils.getMultiFrameEncrypt(Constants.BLE_OTA_DATA,
                          datas,  BluetoothUtils.hexStringToBytes(userLock.getTempK()));
                // Earlier frames get a null callback and a sleep before each one, as in the
                // multi-frame orders.
                for(int j =0; j < multiFrameEncrypt.size(); j++) {
                     byte[] data = multiFrameEncrypt.get(j);
                     SystemClock.sleep(Constants.EVERY_FRAME_SLEEP);

                    if (j == multiFrameEncrypt.size() - 1) {
                        sendOTADataOrder(data, new OnResponseCallback() {
                            @Override
                            public void onSuccess(byte[] responseData) {
                                if (totalSize == currentSize) {
                                    callback.onSuccess(responseData);
                                } else {
                                    MyApplication.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleSendOTAData(fileDatas, callback);
                                        }
                                    });

                                }
                                // Progress is reported after the finish or the next-chunk post, so
                                // on the last chunk onSuccess fires before the 100% progress call.
                                callback.onUpProgress(currentSize, totalSize, 100f * (currentSize * 1.0f / totalSize));
                            }

                            @Override
                            public void onFailure(byte[] responseData) {
                                // A failed chunk stops the upload; currentSize has already
                                // advanced past it.
                                callback.onFailure(responseData);
                            }
                        });
                    } else {

                        sendOTADataOrder(data, null);
                    }
                }

            }
        }
    }

    /**
     * Reads the connect-verify reply at fixed offsets: main board version bytes 5-7, sub board
     * 8-10, wireless board from 12-13 followed by 11, power byte 14, config bytes 15-16, sensor
     * support byte 17 and sensor state byte 18. Any exception, such as a short reply or no Lock
     * row for the relation's id, is caught and printed, and everything after it is skipped.
     */
    public void handleLockStateData(final UserLockRelation userLock, byte[] data) {
        try {
            int inforStart = 5;
            byte[] mainBoardVersion = Arrays.copyOfRange(data, inforStart, inforStart + 3);
            byte[] subBoardVersion = Arrays.copyOfRange(data, inforStart + 3, inforStart + 6);
            byte[] ver3 = Arrays.copyOfRange(data, inforStart + 6, inforStart + 7);
            byte[] ver12 = Arrays.copyOfRange(data, inforStart + 7, inforStart + 9);

            // The wireless version is reassembled with bytes 12 and 13 first and byte 11 last
            // before getFirewareVersion formats it; the other two versions are read as ASCII text.
            byte[] wifeBoardVersion = new byte[3];
            System.arraycopy(ver12, 0, wifeBoardVersion, 0, ver12.length);
            System.arraycopy(ver3, 0, wifeBoardVersion, ver12.length, ver3.length);
            LogUtils.d(TAG, "主板型号：" + new String(mainBoardVersion, Charset.forName("ASCII")) + "\n副板型号"
                    + new String(subBoardVersion, Charset.forName("ASCII")) + "\n无线板型号" + new String(wifeBoardVersion, Charset.forName("ASCII")));
            String mainBoardVersionStr = new String(mainBoardVersion, Charset.forName("ASCII"));
            String subBoardVersionStr = new String(subBoardVersion, Charset.forName("ASCII"));
            String wifeBoardVersionStr = BluetoothUtils.getFirewareVersion(wifeBoardVersion);

            // Power is the signed byte value, so it ranges from -128 to 127.
            int powerValue = data[14];
            LogUtils.d(TAG, powerValue + "");
            byte[] lockConfig = Arrays.copyOfRange(data, inforStart + 10, inforStart + 12);
            byte lockSensorSupport = data[17];
            byte lockSensorState = data[18];

            DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            LockDao lockDao = daoSession.getLockDao();
            // get(0) throws when no Lock row matches; the outer catch swallows it, so neither the
            // upload nor the database save happens.
            List<Lock> lockList = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(userLock.getL_id())).list();
            Lock connectLock = lockList.get(0);

            // 上传基本参数到服务器 同步锁的基本信息
            if (NetUtils.isNetworkAvailable(MyApplication.mContext)) {
                // Server sync runs only with a network; the local save below runs either way,
                // after both requests are started.
                syncLockInfoHttp(powerValue, lockSensorState, lockSensorSupport, mainBoardVersionStr, subBoardVersionStr, wifeBoardVersionStr, connectLock);

                // 同步锁的高级设置
                syncLockHighSetHttp(lockConfig, connectLock.getSerialNumber());
            }
            saveInfoToDb(userLock, mainBoardVersionStr, subBoardVersionStr, wifeBoardVersionStr, powerValue, lockConfig, lockSensorSupport, lockSensorState);


        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates TdType on every Lock row with the relation's lock id; no matching rows means no
     * change.
     */
    public void saveLockStatusToDb(UserLockRelation userLock,int PassageMode) {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        LockDao lockDao = daoSession.getLockDao();
        int lockID = userLock.getL_id();
        List<Lock> lockList = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(lockID)).list();
        for (Lock temp : lockList) {
            temp.setTdType(PassageMode);
            lockDao.update(temp);
        }
    }

    /**
     * Writes the decoded state into each Lock row matching the relation's lock id. Each sensor
     * status is one entry of the state bit array, overwritten with -1 where the matching support
     * entry is 0. The config decoding here must stay identical to syncLockHighSetHttp so that the
     * local row and the server hold the same values.
     */
    private void saveInfoToDb(UserLockRelation userLock, String mainBoardVersionStr, String subBoardVersionStr, String wifeBoardVersionStr, int powerValue, byte[] lockConfig, byte lockSensorSupport, byte lockSensorState) {
        byte[] lockSensorSupportBitArray = BluetoothUtils.getBitArray(lockSensorSupport);

        byte[] lockSensorBitArray = BluetoothUtils.getBitArray(lockSensorState);

        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        LockDao lockDao = daoSession.getLockDao();
        List<Lock> lockList = lockDao.queryBuilder().where(LockDao.Properties.Id.eq(userLock.getL_id())).list();
        for(Lock temp : lockList) {
            temp.setRemainPower(powerValue);
            temp.setZBVersion(mainBoardVersionStr);
            temp.setFBVersion(subBoardVersionStr);
            temp.setWXBVersion(wifeBoardVersionStr);

            temp.setFSStatus(lockSensorBitArray[7]);
            temp.setLHQStatus(lockSensorBitArray[6]);
            temp.setYSStatus(lockSensorBitArray[5]);
            temp.setStatus(lockSensorBitArray[4]);
            temp.setXSStatus(lockSensorBitArray[3]);
            temp.setYSCRStatus(lockSensorBitArray[2]);
            temp.setFCKG(lockSensorBitArray[1]);
            temp.setDZFS(lockSensorBitArray[0]);

            // 不支持的传感器记为 -1
            if (lockSensorSupportBitArray[7] == 0) {
                temp.setFSStatus(-1);
            }
            if (lockSensorSupportBitArray[6] == 0){
                temp.setLHQStatus(-1);
            }
            if (lockSensorSupportBitArray[5] == 0) {
                temp.setYSStatus(-1);
            }
            if (lockSensorSupportBitArray[4] == 0) {
                temp.setStatus(-1);
            }
            if (lockSensorSupportBitArray[3] == 0) {
                temp.setXSStatus(-1);
            }
            if (lockSensorSupportBitArray[2] == 0 ) {
                temp.setYSCRStatus(-1);
            }
            if (lockSensorSupportBitArray[1] == 0) {
                temp.setFCKG(-1);
            }
            if (lockSensorSupportBitArray[0] == 0) {
                temp.setDZFS(-1);
            }

            // Two-bit fields map 00 to 0, low bit only to 1 and high bit only to 2; when both bits
            // are set, no branch matches and the row keeps its previous value. Example: a first
            // byte of 0x20 sets bit 5 only, giving volume 1; 0x60 leaves the volume unchanged.
            byte firstByte = lockConfig[0];
            byte secondByte = lockConfig[1];

            // 音量：第一字节 bit5、bit6
            if (((firstByte >>> 5) & 1) == 0 && ((firstByte >>> 6) & 1) == 0) {
                temp.setLockVolume(0);
            } else if (((firstByte >>> 5) & 1) == 1 && ((firstByte >>> 6) & 1) == 0) {
                temp.setLockVolume(1);
            } else if (((firstByte >>> 5) & 1) == 0 && ((firstByte >>> 6) & 1) == 1) {
                temp.setLockVolume(2);
            }
            // 语言：第二字节 bit0、bit1
            if ((secondByte & 1) == 0 && ((secondByte >>> 1) & 1) == 0) {
                temp.setLockLanguage(0);
            } else if ((secondByte & 1) == 1 && ((secondByte >>> 1) & 1) == 0) {
                temp.setLockLanguage(1);
            } else if ((secondByte & 1) == 0 && ((secondByte >>> 1) & 1) == 1) {
                temp.setLockLanguage(2);
            }

            // 第一字节 bit2、bit3、bit4
            temp.setTdType((firstByte >> 2) & 1);
            // Bit 2 of the first byte is the same bit sendConnectVerifyOrder reads into
            // BleMgr_PassageMode; bits 3 and 4 are single flags stored as 0 or 1.
            temp.setSafeType((firstByte >> 3) & 1);
            temp.setCcStatus((firstByte >> 4) & 1);

            // 第二字节 bit2、bit3
            if ((((secondByte >> 2) & 1) == 0) && (((secondByte >>> 3) & 1) == 0)) {
                // Bits 2 and 3 of the second byte follow the same 0/1/2 rule as volume and
                // language.
                temp.setFcbj(0);
            } else if (((secondByte >> 2) & 1) == 1 && (((secondByte >>> 3) & 1) == 0)) {
                temp.setFcbj(1);
            } else if (((secondByte >> 2) & 1) == 0 && (((secondByte >>> 3) & 1) == 1)) {
                temp.setFcbj(2);
            }

            // A single update per matching row writes all the fields set above together.
            lockDao.update(temp);
        }

    }

    /**
     * Builds a synclockinfo request with the power, the three versions, the lock's serial number
     * and the eight sensor states, using -1 where unsupported as in saveInfoToDb, and posts it as
     * JSON to API.SYN_LOCK_INFO. The response message is only logged; nothing is retried or
     * stored.
     */
    private void syncLockInfoHttp(int powerValue, byte lockSensorState,  byte lockSensorSupport, String mainBoardVersionStr, String subBoardVersionStr, String wifeBoardVersionStr, Lock connectLock) {

        byte[] lockSensorSupportBitArray = BluetoothUtils.getBitArray(lockSensorSupport);

        byte[] lockSensorBitArray = BluetoothUtils.getBitArray(lockSensorState);

        String INFO_INTERFACE_NAME = "synclockinfo";
        RequestEntity<SyncLockInfo> syncLockInfoRequsetBean = new RequestEntity<>();
        SyncLockInfo syncLockInfo = new SyncLockInfo();
        RequestEntity.RequestHeader syncLockInfoRequestHeader = RequestJson.getParameter(INFO_INTERFACE_NAME);

        // Missing preferences give mid 0 and an empty token.
        syncLockInfo.mid = (int)SPUtils.get(MyApplication.mContext, "user_id", 0);
        syncLockInfo.token = (String)SPUtils.get(MyApplication.mContext,"app_token", "");

        syncLockInfo.remainpower = powerValue;

        syncLockInfo.zbversion = mainBoardVersionStr;
        syncLockInfo.fbversion = subBoardVersionStr;
        syncLockInfo.wxbversion = wifeBoardVersionStr;
        syncLockInfo.fsstatus = lockSensorBitArray[7];
        syncLockInfo.lhqstatus = lockSensorBitArray[6];
        syncLockInfo.ysstatus = lockSensorBitArray[5];
        syncLockInfo.status = lockSensorBitArray[4];
        syncLockInfo.xsstatus = lockSensorBitArray[3];
        syncLockInfo.yscrstatus = lockSensorBitArray[2];
        syncLockInfo.fckg = lockSensorBitArray[1];
        syncLockInfo.dzfs = lockSensorBitArray[0];
        syncLockInfo.sn = connectLock.getSerialNumber();


        if (lockSensorSupportBitArray[7] == 0) {
            syncLockInfo.fsstatus = -1;
        }
        if (lockSensorSupportBitArray[6] == 0){
            syncLockInfo.lhqstatus = -1;
        }
        if (lockSensorSupportBitArray[5] == 0) {
            syncLockInfo.ysstatus = -1;
        }
        if (lockSensorSupportBitArray[4] == 0) {
            syncLockInfo.status = -1;
        }
        if (lockSensorSupportBitArray[3] == 0) {
            syncLockInfo.xsstatus = -1;
        }
        if (lockSensorSupportBitArray[2] == 0 ) {
            syncLockInfo.yscrstatus = -1;
        }
        if (lockSensorSupportBitArray[1] == 0) {
            syncLockInfo.fckg = -1;
        }
        if (lockSensorSupportBitArray[0] == 0) {
            syncLockInfo.dzfs = -1;
        }
        syncLockInfoRequsetBean.header = syncLockInfoRequestHeader;
        syncLockInfoRequsetBean.body = syncLockInfo;
        OkHttpUtils.post(API.SYN_LOCK_INFO)
                .postJson(RequestJson.getJsonString(syncLockInfoRequsetBean))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        LogUtils.d(TAG, "同步锁的基本信息" + responseEntity.Msg);
                    }
                });

    }

    /**
     * Decodes lockConfig with the same bit rules as saveInfoToDb and posts the result to
     * API.SYN_LOCK_HIGH_SET under the synclockhighset header. Fields whose two bits are both set
     * are left unassigned on the bean. Unlike the info sync, errors are logged through onError.
     */
    public void syncLockHighSetHttp(byte[] lockConfig, String serialNumber) {
        String HIGH_INTERFACE_NAME = "synclockhighset";
        final RequestEntity<SyncLockHighSet> syncLockHighSetRequsetBean = new RequestEntity<>();
        SyncLockHighSet syncLockHighSet = new SyncLockHighSet();

        byte firstByte = lockConfig[0];
        byte secondByte = lockConfig[1];
        syncLockHighSet.mid = (int)SPUtils.get(MyApplication.mContext, "user_id", 0);
        syncLockHighSet.token = (String)SPUtils.get(MyApplication.mContext,"app_token", "");
        syncLockHighSet.sn = serialNumber;

        // 音量：第一字节 bit5、bit6
        if (((firstByte >>> 5) & 1) == 0 && ((firstByte >>> 6) & 1) == 0) {
            syncLockHighSet.volume = 0;
        } else if (((firstByte >>> 5) & 1) == 1 && ((firstByte >>> 6) & 1) == 0) {
            syncLockHighSet.volume = 1;
        } else if (((firstByte >>> 5) & 1) == 0 && ((firstByte >>> 6) & 1) == 1) {
            syncLockHighSet.volume = 2;
        }
        // 语言：第二字节 bit0、bit1
        if ((secondByte & 1) == 0 && ((secondByte >>> 1) & 1) == 0) {
            syncLockHighSet.language = 0;
        } else if ((secondByte & 1) == 1 && ((secondByte >>> 1) & 1) == 0) {
            syncLockHighSet.language = 1;
        } else if ((secondByte & 1) == 0 && ((secondByte >>> 1) & 1) == 1) {
            syncLockHighSet.language = 2;
        }

        // 第一字节 bit2、bit3、bit4
        syncLockHighSet.tdtype = (firstByte >> 2) & 1;
        syncLockHighSet.safetype = (firstByte >> 3) & 1;
        syncLockHighSet.ccstatus = (firstByte >> 4) & 1;

        // 第二字节 bit2、bit3
        if ((((secondByte >> 2) & 1) == 0) && (((secondByte >>> 3) & 1) == 0)) {
            syncLockHighSet.fcbj = 0;
        } else if (((secondByte >> 2) & 1) == 1 && (((secondByte >>> 3) & 1) == 0)) {
            syncLockHighSet.fcbj = 1;
        } else if (((secondByte >> 2) & 1) == 0 && (((secondByte >>> 3) & 1) == 1)) {
            syncLockHighSet.fcbj = 2;
        }

        syncLockHighSet.djtype = 0;
        syncLockHighSet.djtype = 0;
        syncLockHighSet.djtype = 0;
        syncLockHighSet.tbydset = 0;

        syncLockHighSetRequsetBean.body = syncLockHighSet;
        syncLockHighSetRequsetBean.header = RequestJson.getParameter(HIGH_INTERFACE_NAME);
        // The body is serialised by RequestJson.getJsonString, and the response message is only
        // logged.
        OkHttpUtils.post(API.SYN_LOCK_HIGH_SET)
                .postJson(RequestJson.getJsonString(syncLockHighSetRequsetBean))
                .execute(new JsonCallback<ResponseEntity>(ResponseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        LogUtils.d(TAG, "同步锁的高级设置" + responseEntity.Msg);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        LogUtils.d(TAG, "同步锁的高级设置失败");
                    }
                });
    }

}

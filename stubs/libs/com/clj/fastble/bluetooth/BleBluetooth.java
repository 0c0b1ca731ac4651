// Stand-in for the FastBle library: only the members this app calls, doing the work on Android's
// Bluetooth API.
package com.clj.fastble.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleConnector;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.PeriodScanCallback;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One LE scan and one GATT link at a time. GATT events are passed on in the thread the Bluetooth
 * stack calls back on (a binder thread on a phone): connection events to the BleGattCallback given
 * to connect, characteristic results to the BleCharacterCallback registered for that
 * characteristic's UUID.
 */
public class BleBluetooth {

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_SERVICES_DISCOVERED = 3;

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private int connectionState = STATE_DISCONNECTED;
    private PeriodScanCallback scanCallback;
    private BleGattCallback connectCallback;
    private final Map<UUID, BleCharacterCallback> characterCallbacks = new ConcurrentHashMap<>();

    public BleBluetooth(Context context) {
        // The instance outlives the activity that creates it.
        this.context = context.getApplicationContext();
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void enableBluetoothIfDisabled(Activity activity, int requestCode) {
        if (!isBlueEnable()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        }
    }

    public void enableBluetooth() {
        bluetoothAdapter.enable();
    }

    public void disableBluetooth() {
        bluetoothAdapter.disable();
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * The scan stops by itself after the callback's period.
     */
    public boolean startLeScan(PeriodScanCallback callback) {
        if (!bluetoothAdapter.startLeScan(callback)) {
            return false;
        }
        scanCallback = callback;
        callback.notifyScanStarted(this);
        return true;
    }

    public void stopScan(PeriodScanCallback callback) {
        callback.notifyScanStopped();
        bluetoothAdapter.stopLeScan(callback);
        scanCallback = null;
    }

    /**
     * Scans for a device whose name equals name (ignoring case) and connects to the first one
     * found. If none turns up within timeoutMillis, the callback gets onConnectFailure.
     */
    public boolean scanNameAndConnect(final String name, long timeoutMillis, final boolean autoConnect,
                                      final BleGattCallback callback) {
        return startLeScan(new PeriodScanCallback(timeoutMillis) {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Results already queued when the scan stopped must not connect a second time.
                if (scanCallback == this && name.equalsIgnoreCase(device.getName())) {
                    stopScan(this);
                    connect(device, autoConnect, callback);
                }
            }

            @Override
            public void onScanTimeout() {
                callback.onConnectFailure(new BleException(-1, "device " + name + " not found"));
            }
        });
    }

    public void connect(BluetoothDevice device, boolean autoConnect, BleGattCallback callback) {
        connectCallback = callback;
        connectionState = STATE_CONNECTING;
        bluetoothGatt = device.connectGatt(context, autoConnect, coreGattCallback);
    }

    public BleConnector newBleConnector() {
        return new BleConnector(this);
    }

    public void addGattCallback(String uuid, BleCharacterCallback callback) {
        characterCallbacks.put(UUID.fromString(uuid), callback);
    }

    public void removeGattCallback(String uuid) {
        characterCallbacks.remove(UUID.fromString(uuid));
    }

    public void removeConnectGattCallback() {
        connectCallback = null;
    }

    /**
     * Android has no public call to clear its GATT cache, so nothing is refreshed and this
     * returns false.
     */
    public boolean refreshDeviceCache() {
        // FastBle's own method calls BluetoothGatt's hidden refresh method through reflection on
        // the open link and returns whether that succeeded.
        return false;
    }

    public void closeBluetoothGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        connectionState = STATE_DISCONNECTED;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public BluetoothDevice getConnectDevice() {
        return bluetoothGatt != null ? bluetoothGatt.getDevice() : null;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isInScanning() {
        return scanCallback != null;
    }

    public boolean isConnectingOrConnected() {
        return connectionState >= STATE_CONNECTING;
    }

    public boolean isConnected() {
        return connectionState >= STATE_CONNECTED;
    }

    public boolean isServiceDiscovered() {
        return connectionState == STATE_SERVICES_DISCOVERED;
    }

    private final BluetoothGattCallback coreGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            int oldState = connectionState;
            BleGattCallback callback = connectCallback;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = STATE_DISCONNECTED;
            }
            if (callback == null) {
                return;
            }
            callback.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                callback.onConnectSuccess(gatt, status);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A link that never came up failed to connect; one that was up got dropped.
                if (oldState == STATE_CONNECTING) {
                    callback.onConnectFailure(new BleException(status, "connect failed"));
                } else {
                    callback.onDisconnnect(new BleException(status, "disconnected"));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectionState = STATE_SERVICES_DISCOVERED;
            }
            BleGattCallback callback = connectCallback;
            if (callback != null) {
                callback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            report(characteristic, status, "write");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            report(characteristic, status, "read");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            report(characteristic, BluetoothGatt.GATT_SUCCESS, "notification");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Success needs no report: notifications simply start arriving.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                report(descriptor.getCharacteristic(), status, "descriptor write");
            }
        }

        private void report(BluetoothGattCharacteristic characteristic, int status, String operation) {
            BleCharacterCallback callback = characterCallbacks.get(characteristic.getUuid());
            if (callback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onSuccess(characteristic);
            } else {
                callback.onFailure(new BleException(status, operation + " of " + characteristic.getUuid() + " failed"));
            }
        }
    };
}

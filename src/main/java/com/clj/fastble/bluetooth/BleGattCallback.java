/*
 * Declares the callback contract for a BLE connection: subclasses handle the standard GATT events
 * and also implement these connect-success, connect-failure and disconnect hooks, plus
 * onServicesDiscovered.
 */
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.clj.fastble.exception.BleException;

abstract public class BleGattCallback extends BluetoothGattCallback {

    abstract public void onConnectFailure(BleException exception);

    abstract public void onConnectSuccess(BluetoothGatt gatt, int status);

    abstract public void onDisconnnect(BleException exception);

    @Override
    abstract public void onServicesDiscovered(BluetoothGatt gatt, int status);
}

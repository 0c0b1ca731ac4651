// Stand-in for the FastBle library: only the members this app calls, doing the work on Android's
// Bluetooth API.
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.clj.fastble.exception.BleException;

/**
 * Result of a write, read or notification on one characteristic. Called on the thread the
 * Bluetooth stack calls back on (a binder thread on a phone), or on the caller's thread when an
 * operation cannot start.
 */
public abstract class BleCharacterCallback {

    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    public abstract void onFailure(BleException exception);
}

// Stand-in for the FastBle library: only the members this app calls, doing the work on Android's
// Bluetooth API.
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.exception.BleException;

import java.util.UUID;

/**
 * One operation on one characteristic of the current GATT link. The callback is registered under
 * the characteristic UUID, and BleBluetooth hands it the write, read and notification results.
 * An operation that cannot start returns false and reports onFailure at once.
 */
public class BleConnector {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BleBluetooth bleBluetooth;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    public BleConnector(BleBluetooth bleBluetooth) {
        this.bleBluetooth = bleBluetooth;
    }

    /**
     * Picks the characteristic; it stays null when there is no link or the services lack it.
     * descriptorUUID is not used: notify and indicate always go through the CCC descriptor.
     */
    public BleConnector withUUIDString(String serviceUUID, String characterUUID, String descriptorUUID) {
        gatt = bleBluetooth.getBluetoothGatt();
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUUID));
        characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(characterUUID));
        return this;
    }

    public boolean writeCharacteristic(byte[] data, BleCharacterCallback callback, String uuid) {
        if (characteristic == null) {
            return fail(callback, "characteristic " + uuid + " not found");
        }
        // No timeout here, so the callback never runs if the stack does not answer, while
        // FastBle's connector reports a timeout failure after its time limit.
        bleBluetooth.addGattCallback(uuid, callback);
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic) || fail(callback, "write to " + uuid + " not started");
    }

    public boolean readCharacteristic(BleCharacterCallback callback, String uuid) {
        if (characteristic == null) {
            return fail(callback, "characteristic " + uuid + " not found");
        }
        bleBluetooth.addGattCallback(uuid, callback);
        return gatt.readCharacteristic(characteristic) || fail(callback, "read of " + uuid + " not started");
    }

    public boolean enableCharacteristicNotify(BleCharacterCallback callback, String uuid) {
        return setNotification(true, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, callback, uuid);
    }

    public boolean enableCharacteristicIndicate(BleCharacterCallback callback, String uuid) {
        return setNotification(true, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, callback, uuid);
    }

    public boolean disableCharacteristicNotify() {
        return setNotification(false, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, null, null);
    }

    /**
     * The CCC descriptor has one "off" value for notifications and indications alike.
     */
    public boolean disableCharacteristicIndicate() {
        return disableCharacteristicNotify();
    }

    /**
     * Turns delivery on or off locally, then writes value to the characteristic's CCC descriptor
     * so the peripheral starts or stops sending.
     */
    private boolean setNotification(boolean enable, byte[] value, BleCharacterCallback callback, String uuid) {
        if (characteristic == null) {
            return fail(callback, "characteristic " + uuid + " not found");
        }
        if (callback != null) {
            bleBluetooth.addGattCallback(uuid, callback);
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (!gatt.setCharacteristicNotification(characteristic, enable) || descriptor == null) {
            return fail(callback, "notification of " + characteristic.getUuid() + " not set");
        }
        descriptor.setValue(value);
        return gatt.writeDescriptor(descriptor) || fail(callback, "CCC descriptor of " + characteristic.getUuid() + " not written");
    }

    private static boolean fail(BleCharacterCallback callback, String description) {
        if (callback != null) {
            callback.onFailure(new BleException(-1, description));
        }
        return false;
    }
}

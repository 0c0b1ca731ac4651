// Stand-in for the FastBle library: only the members this app calls, doing the work on Android's
// Bluetooth API.
package com.clj.fastble.scan;

import android.bluetooth.BluetoothDevice;

import com.clj.fastble.bluetooth.BleBluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the devices found during one scan period and reports the whole list each time a new
 * device turns up.
 */
public abstract class ListScanCallback extends PeriodScanCallback {

    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final List<byte[]> scanRecords = new ArrayList<>();

    public ListScanCallback(long timeoutMillis) {
        super(timeoutMillis);
    }

    @Override
    public void notifyScanStarted(BleBluetooth bleBluetooth) {
        // Each scan reports only what it finds itself.
        devices.clear();
        scanRecords.clear();
        super.notifyScanStarted(bleBluetooth);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!devices.contains(device)) {
            devices.add(device);
            scanRecords.add(scanRecord);
            onDeviceFound(devices.toArray(new BluetoothDevice[devices.size()]), scanRecords);
        }
    }

    /**
     * Every device found so far in this scan, each once; scanRecords.get(i) is the advertising
     * record of devices[i].
     */
    public abstract void onDeviceFound(BluetoothDevice[] devices, List<byte[]> scanRecords);
}

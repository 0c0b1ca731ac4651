// Stand-in for the FastBle library: only the members this app calls, doing the work on Android's
// Bluetooth API.
package com.clj.fastble.scan;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.bluetooth.BleBluetooth;

/**
 * An LE scan that BleBluetooth stops again after timeoutMillis, then calls onScanTimeout.
 */
public abstract class PeriodScanCallback implements BluetoothAdapter.LeScanCallback {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long timeoutMillis;

    public PeriodScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Called by BleBluetooth once the scan has started.
     */
    public void notifyScanStarted(final BleBluetooth bleBluetooth) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleBluetooth.stopScan(PeriodScanCallback.this);
                onScanTimeout();
            }
        }, timeoutMillis);
    }

    /**
     * Called by BleBluetooth when the scan stops, so a pending timeout does not fire.
     */
    public void notifyScanStopped() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread when the period is over; the scan is already stopped.
     */
    public void onScanTimeout() {
    }
}

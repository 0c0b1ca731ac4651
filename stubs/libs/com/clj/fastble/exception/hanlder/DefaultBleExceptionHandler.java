// Stand-in for the FastBle library: only the members this app calls, doing the work on Android's
// Bluetooth API.
package com.clj.fastble.exception.hanlder;

import android.content.Context;
import android.util.Log;

import com.clj.fastble.exception.BleException;

/**
 * Logs each Bluetooth failure. The app shows its own messages, so nothing is shown here and the
 * context is not needed.
 */
public class DefaultBleExceptionHandler {
    private static final String TAG = "BleExceptionHandler";

    public DefaultBleExceptionHandler(Context context) {
    }

    public void handleException(BleException exception) {
        Log.e(TAG, exception.toString());
    }
}

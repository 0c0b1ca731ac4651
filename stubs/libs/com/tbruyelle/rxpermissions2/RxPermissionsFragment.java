// Stand-in for the RxPermissions library: the headless Fragment RxPermissions adds to the
// activity to ask for permissions and receive the answer in onRequestPermissionsResult.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import io.reactivex.ObservableEmitter;

public class RxPermissionsFragment extends Fragment {
    private static final int REQUEST_CODE = 42;

    private String[] checked;
    private ObservableEmitter<Boolean> emitter;
    private boolean logging;

    /** Asks for {@code requested}; when the answer comes, emits whether all of {@code checked} are granted. */
    void request(String[] requested, String[] checked, ObservableEmitter<Boolean> emitter, boolean logging) {
        this.checked = checked;
        this.emitter = emitter;
        this.logging = logging;
        requestPermissions(requested, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || emitter == null) {
            return;
        }
        // The granted state is read back from the system, which holds the user's answer.
        boolean granted = true;
        for (String permission : checked) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (logging) {
                    Log.d(RxPermissions.TAG, "Not granted: " + permission);
                }
            }
        }
        ObservableEmitter<Boolean> e = emitter;
        emitter = null;
        checked = null;
        e.onNext(granted);
        e.onComplete();
    }
}

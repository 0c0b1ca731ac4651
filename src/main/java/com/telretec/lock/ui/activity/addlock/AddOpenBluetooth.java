/*
 * Inflates the activity_open_bluetooth layout after the base activity's setup, and adds no
 * behaviour of its own beyond that.
 */
package com.telretec.lock.ui.activity.addlock;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telretec.lock.R;
import com.telretec.lock.ui.activity.BaseActivity;

public class AddOpenBluetooth extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_bluetooth);
    }



}

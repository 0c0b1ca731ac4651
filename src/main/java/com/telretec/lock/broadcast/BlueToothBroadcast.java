/*
 * Listens for the Bluetooth adapter state-change broadcast and reads the new state from the
 * intent. Only the fully-off state has an effect beyond logging: it posts a MessageEvent with code
 * 10 on the default EventBus and shows a short toast. The turning-off, turning-on and on states
 * are only logged.
 */
package com.telretec.lock.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telretec.lock.R;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.utils.LogUtils;
import com.telretec.lock.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class BlueToothBroadcast extends BroadcastReceiver{


    @Override
    public void onReceive(final Context context, Intent intent) {

        final String action = intent.getAction();

        if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){

            // When the extra is absent, BluetoothAdapter.ERROR is returned. It matches no case
            // below, so such a broadcast is ignored.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);

            switch (blueState){
                case BluetoothAdapter.STATE_TURNING_OFF:
                    LogUtils.d("aaa", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                    break;

                case BluetoothAdapter.STATE_OFF:
                    // The event is posted before the toast, so EventBus subscribers are notified
                    // even if showing the toast fails.
                    MessageEvent event= new MessageEvent(10);
                    EventBus.getDefault().post(event);
                    ToastUtil.showShortToast(context.getString(R.string.close_app_bletooth));
                    LogUtils.d("aaa", "STATE_OFF 手机蓝牙关闭");
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    LogUtils.d("aaa", "STATE_TURNING_ON 手机蓝牙正在开启");
                    break;

                case BluetoothAdapter.STATE_ON:
                    LogUtils.d("aaa", "STATE_ON 手机蓝牙开启");
                    break;
            }
        }
    }

}

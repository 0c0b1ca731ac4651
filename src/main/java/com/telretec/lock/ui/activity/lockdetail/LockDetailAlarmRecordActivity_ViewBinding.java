/*
 * Looks up the alarm record screen's list, title bar and refresh layout by ID under the source
 * view, casts each one to its type, and stores it in the target's fields. No click listeners are
 * attached. unbind nulls those fields and may run only once.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class LockDetailAlarmRecordActivity_ViewBinding<T extends LockDetailAlarmRecordActivity> implements Unbinder {
    protected T target;

    @UiThread
    public LockDetailAlarmRecordActivity_ViewBinding(T target, View source) {
        // target is kept so unbind can reach it; a null target later means the bindings are
        // already cleared.
        this.target = target;

        target.alarmRecordListview = Utils.findRequiredViewAsType(source, R.id.alarm_record_listview, "field 'alarmRecordListview'", ListView.class);
        target.alarmRecordTitlebar = Utils.findRequiredViewAsType(source, R.id.alarm_record_titlebar, "field 'alarmRecordTitlebar'", TitleBar.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", BGARefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.alarmRecordListview = null;
        target.alarmRecordTitlebar = null;
        target.refreshLayout = null;

        this.target = null;
    }
}

/*
 * Binds the record activity's list, title bar and refresh layout from the given root view, and
 * fails at once if any id is missing or has the wrong type. unbind sets those fields back to null.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class LockDetailOpenDoorRecordActivity_ViewBinding<T extends LockDetailOpenDoorRecordActivity> implements Unbinder {
	protected T target;

	@UiThread
	public LockDetailOpenDoorRecordActivity_ViewBinding(T target, View source) {
		this.target = target;

		// findRequiredViewAsType throws, naming the field in its message, when the view is absent
		// or not of the expected class.
		target.openRecordListview = Utils.findRequiredViewAsType(source, R.id.open_record_expandablelistview, "field 'openRecordListview'", ExpandableListView.class);
		target.openDoorRecordTitlebar = Utils.findRequiredViewAsType(source, R.id.open_door_record_titlebar, "field 'openDoorRecordTitlebar'", TitleBar.class);
		target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", BGARefreshLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind throws, because target is cleared at the end of the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.openRecordListview = null;
		target.openDoorRecordTitlebar = null;
		target.refreshLayout = null;

		this.target = null;
	}
}

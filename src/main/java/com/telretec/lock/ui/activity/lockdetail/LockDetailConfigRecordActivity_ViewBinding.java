/*
 * Binds the activity's three views for ButterKnife: the constructor finds each view by id in the
 * source view and assigns it to the matching field, failing if any is missing or of the wrong
 * type. unbind sets those fields back to null and releases the target.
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

public class LockDetailConfigRecordActivity_ViewBinding<T extends LockDetailConfigRecordActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LockDetailConfigRecordActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.configRecordListView = Utils.findRequiredViewAsType(source, R.id.config_record_expandablelistview, "field 'configRecordListView'", ExpandableListView.class);
    target.lockConfigRecordTitlebar = Utils.findRequiredViewAsType(source, R.id.config_record_titlebar, "field 'lockConfigRecordTitlebar'", TitleBar.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", BGARefreshLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The target is set to null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.configRecordListView = null;
    target.lockConfigRecordTitlebar = null;
    target.refreshLayout = null;

    this.target = null;
  }
}

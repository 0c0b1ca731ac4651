/*
 * Connects a lock-selection row holder to its views: the constructor finds the name text and the
 * selection icon in the row and writes them onto the holder, failing if either id is missing, and
 * unbind later nulls both fields and drops the holder.
 */
package com.telretec.lock.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telretec.lock.R;

public class SelectLockAdapter$SelectHolder_ViewBinding<T extends SelectLockAdapter.SelectHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SelectLockAdapter$SelectHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.lockName = Utils.findRequiredViewAsType(source, R.id.lock_name, "field 'lockName'", TextView.class);
    target.selectIcon = Utils.findRequiredViewAsType(source, R.id.select_icon, "field 'selectIcon'", ImageView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lockName = null;
    target.selectIcon = null;

    this.target = null;
  }
}

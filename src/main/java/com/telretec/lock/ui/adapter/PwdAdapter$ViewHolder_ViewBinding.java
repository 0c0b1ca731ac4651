/*
 * Fills the three view fields of a PwdAdapter ViewHolder from a row view and clears them again on
 * unbind. ButterKnife.bind in the holder's constructor creates this binding by class name.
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

public class PwdAdapter$ViewHolder_ViewBinding<T extends PwdAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PwdAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view is of another type,
    // so the row layout must contain all three views.
    target.lockPermissionPwdItemNumber = Utils.findRequiredViewAsType(source, R.id.lock_permission_pwd_item_number, "field 'lockPermissionPwdItemNumber'", TextView.class);
    target.lockPermissionPwdItemName = Utils.findRequiredViewAsType(source, R.id.lock_permission_pwd_item_name, "field 'lockPermissionPwdItemName'", TextView.class);
    target.lockPermissionPwdItemArrow = Utils.findRequiredViewAsType(source, R.id.lock_permission_pwd_item_arrow, "field 'lockPermissionPwdItemArrow'", ImageView.class);
  }

  @Override

  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lockPermissionPwdItemNumber = null;
    target.lockPermissionPwdItemName = null;
    target.lockPermissionPwdItemArrow = null;

    this.target = null;
  }
}

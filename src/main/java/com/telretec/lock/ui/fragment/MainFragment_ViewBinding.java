/*
 * Binds five views from MainFragment's layout to that fragment's fields, then clears them again.
 * The constructor looks up each view by id under the source view and casts it to the field's type.
 * unbind() sets the same fields to null. The constructor must run first, and unbind may run only
 * once.
 */
package com.telretec.lock.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telretec.lock.R;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MainFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the id is absent or the view has a different
    // type; the quoted text names the field in that error.
    target.mainFragmentIv = Utils.findRequiredViewAsType(source, R.id.main_fragment_iv, "field 'mainFragmentIv'", ImageView.class);
    target.mainFragmentLockNickname = Utils.findRequiredViewAsType(source, R.id.main_fragment_lock_nickname, "field 'mainFragmentLockNickname'", TextView.class);
    target.mainFragmentBatteryIv = Utils.findRequiredViewAsType(source, R.id.main_fragment_battery_iv, "field 'mainFragmentBatteryIv'", ImageView.class);
    target.mainFragmentBatteryTv = Utils.findRequiredViewAsType(source, R.id.main_fragment_battery_tv, "field 'mainFragmentBatteryTv'", TextView.class);
    target.clickLockDelegate = Utils.findRequiredViewAsType(source, R.id.click_lock_delegate, "field 'clickLockDelegate'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainFragmentIv = null;
    target.mainFragmentLockNickname = null;
    target.mainFragmentBatteryIv = null;
    target.mainFragmentBatteryTv = null;
    target.clickLockDelegate = null;

    this.target = null;
  }
}

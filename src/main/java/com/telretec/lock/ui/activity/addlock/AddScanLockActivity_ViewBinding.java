/*
 * Wires AddScanLockActivity's views from the given root view: the scan image field, and the "not
 * add" text, which is both a field and a click source calling notAddLock. unbind nulls these
 * fields and the listener so that nothing keeps the activity alive.
 */
package com.telretec.lock.ui.activity.addlock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;

public class AddScanLockActivity_ViewBinding<T extends AddScanLockActivity> implements Unbinder {
  protected T target;

  private View addLockNotTvView;

  @UiThread
  public AddScanLockActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.scanLockAnimIv = Utils.findRequiredViewAsType(source, R.id.scan_lock_anim_iv, "field 'scanLockAnimIv'", ImageView.class);
    View view;
    // One lookup serves both the field and the click method, so the error message names both uses.
    view = Utils.findRequiredView(source, R.id.add_lock_not_tv, "field 'addLockNotTv' and method 'notAddLock'");
    target.addLockNotTv = Utils.castView(view, R.id.add_lock_not_tv, "field 'addLockNotTv'", TextView.class);
    addLockNotTvView = view;
    // DebouncingOnClickListener passes the clicked view straight to notAddLock.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notAddLock(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast, because target is set to null at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scanLockAnimIv = null;
    target.addLockNotTv = null;

    // Removing the listener drops its reference to the target before the view reference is
    // cleared.
    addLockNotTvView.setOnClickListener(null);
    addLockNotTvView = null;

    this.target = null;
  }
}

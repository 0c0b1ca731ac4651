/*
 * Links AddLockActivity's addLockIv field to the add_lock_iv view and routes that view's clicks to
 * addLock; unbind undoes both and may run only once.
 */
package com.telretec.lock.ui.activity.addlock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;

/**
 * Binds the add-lock image and its click handler.
 */
public class AddLockActivity_ViewBinding<T extends AddLockActivity> implements Unbinder {
  protected T target;

  private View addLockView;

  @UiThread
  public AddLockActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks add_lock_iv; the description names the field and method in the
    // error.
    view = Utils.findRequiredView(source, R.id.add_lock_iv, "field 'addLockIv' and method 'addLock'");
    target.addLockIv = Utils.castView(view, R.id.add_lock_iv, "field 'addLockIv'", ImageView.class);
    addLockView = view;
    // The debouncing listener drops clicks that follow too closely, so a double tap calls addLock
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addLock(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, since target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.addLockIv = null;

    // Detaching the listener drops its reference to the activity.
    addLockView.setOnClickListener(null);
    addLockView = null;

    this.target = null;
  }
}

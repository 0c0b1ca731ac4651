/*
 * Sets FirewareUpdateDialog's dialogBackgroud from the given view when constructed and clears it
 * on unbind; each instance binds once and unbinds once.
 */
package com.telretec.lock.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telretec.lock.R;

/**
 * Binds the update dialog's background layout from the dialog's view.
 */
public class FirewareUpdateDialog_ViewBinding<T extends FirewareUpdateDialog> implements Unbinder {
  protected T target;

  @UiThread
  public FirewareUpdateDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the view lacks dialog_backgroud or if that view is not a LinearLayout.
    target.dialogBackgroud = Utils.findRequiredViewAsType(source, R.id.dialog_backgroud, "field 'dialogBackgroud'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws here, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dialogBackgroud = null;

    this.target = null;
  }
}

/*
 * Connects LockDetailModifyLockNickNameActivity's annotated fields to their views and routes
 * clicks on sure_btn to the activity's sureBtn method. unbind clears the fields, removes the click
 * listener, and throws IllegalStateException if called a second time.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class LockDetailModifyLockNickNameActivity_ViewBinding<T extends LockDetailModifyLockNickNameActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the sure_btn view so unbind can remove the listener set in the constructor.
   */
  private View view2131427497;

  @UiThread
  public LockDetailModifyLockNickNameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.modifyLockNickNameTitlebar = Utils.findRequiredViewAsType(source, R.id.modify_lock_nick_name_titlebar, "field 'modifyLockNickNameTitlebar'", TitleBar.class);
    target.modifyLockNameEt = Utils.findRequiredViewAsType(source, R.id.modify_lock_name_et, "field 'modifyLockNameEt'", EditText.class);
    // The view is looked up once and used for both the sureBtn field and the click handler.
    // castView checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.sure_btn, "field 'sureBtn' and method 'sureBtn'");
    target.sureBtn = Utils.castView(view, R.id.sure_btn, "field 'sureBtn'", Button.class);
    view2131427497 = view;
    // DebouncingOnClickListener passes each accepted click to target.sureBtn and drops rapid
    // repeats, which keeps a double tap from sending two rename requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sureBtn(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.modifyLockNickNameTitlebar = null;
    target.modifyLockNameEt = null;
    target.sureBtn = null;

    // The listener is removed before the view reference is dropped, so the detached activity can
    // no longer receive clicks.
    view2131427497.setOnClickListener(null);
    view2131427497 = null;

    this.target = null;
  }
}

/*
 * Connects ModifyUserNameActivity's annotated fields to views in a given layout and sends clicks
 * on the confirm button to its sureBtn method. The constructor finds the title bar, the clearable
 * text field and the button by id and fails through Utils when one is missing or has the wrong
 * type. It keeps the button in view2131427497 so unbind can remove its listener. unbind nulls the
 * fields and the listener, and throws IllegalStateException when called a second time.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.edittext.ClearableEditText;

public class ModifyUserNameActivity_ViewBinding<T extends ModifyUserNameActivity> implements Unbinder {
  protected T target;

  private View view2131427497;

  @UiThread
  public ModifyUserNameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.modifyNickNameTitlebar = Utils.findRequiredViewAsType(source, R.id.modify_nick_name_titlebar, "field 'modifyNickNameTitlebar'", TitleBar.class);
    target.modifyLockNameEt = Utils.findRequiredViewAsType(source, R.id.modify_lock_name_et, "field 'modifyLockNameEt'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.sure_btn, "field 'sureBtn' and method 'sureBtn'");
    target.sureBtn = Utils.castView(view, R.id.sure_btn, "field 'sureBtn'", Button.class);
    view2131427497 = view;
    // The debouncing listener drops quick repeat taps, so one burst of taps sends a single
    // nickname request.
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

    target.modifyNickNameTitlebar = null;
    target.modifyLockNameEt = null;
    target.sureBtn = null;

    view2131427497.setOnClickListener(null);
    view2131427497 = null;

    this.target = null;
  }
}

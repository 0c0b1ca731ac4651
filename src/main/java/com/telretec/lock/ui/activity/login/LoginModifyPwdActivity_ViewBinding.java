/*
 * Connects LoginModifyPwdActivity's fields and save button to the views under source, and undoes
 * that in unbind. The constructor looks up each id with Utils.findRequiredViewAsType or
 * findRequiredView and assigns it to the target field. The save button gets a listener that calls
 * saveClick, and view2131427554 keeps that button so unbind can detach the listener.
 */
package com.telretec.lock.ui.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class LoginModifyPwdActivity_ViewBinding<T extends LoginModifyPwdActivity> implements Unbinder {
  protected T target;

  private View view2131427554;

  @UiThread
  public LoginModifyPwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.modifyPwdOldEt = Utils.findRequiredViewAsType(source, R.id.modify_pwd_old_et, "field 'modifyPwdOldEt'", EditText.class);
    target.modifyPwdNewEt = Utils.findRequiredViewAsType(source, R.id.modify_pwd_new_et, "field 'modifyPwdNewEt'", EditText.class);
    target.modifyPwdConfirmEt = Utils.findRequiredViewAsType(source, R.id.modify_pwd_confirm_et, "field 'modifyPwdConfirmEt'", EditText.class);
    target.modifyPwdTitlebar = Utils.findRequiredViewAsType(source, R.id.modify_pwd_titlebar, "field 'modifyPwdTitlebar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.modify_pwd_save_bt, "method 'saveClick'");
    view2131427554 = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the next
    // main-loop pass, so a quick double tap calls saveClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call finds target null and throws. Fields are cleared
    // first, then the listener, and target last.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.modifyPwdOldEt = null;
    target.modifyPwdNewEt = null;
    target.modifyPwdConfirmEt = null;
    target.modifyPwdTitlebar = null;

    view2131427554.setOnClickListener(null);
    view2131427554 = null;

    this.target = null;
  }
}

/*
 * Connects LoginResetPwdActivity's save button, two password fields and title bar to the views
 * under source, and clears them in unbind. reset_pwd_save_btn is found once, cast to Button for
 * resetPwdSaveBtn, and given a click listener that passes the clicked view to savePwd(View).
 * view2131427548 keeps its own reference to that view, apart from the target's field, so unbind
 * can still remove the listener after the target fields are nulled.
 */
package com.telretec.lock.ui.activity.login;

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

public class LoginResetPwdActivity_ViewBinding<T extends LoginResetPwdActivity> implements Unbinder {
  protected T target;

  private View view2131427548;

  @UiThread
  public LoginResetPwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.reset_pwd_save_btn, "field 'resetPwdSaveBtn' and method 'savePwd'");
    target.resetPwdSaveBtn = Utils.castView(view, R.id.reset_pwd_save_btn, "field 'resetPwdSaveBtn'", Button.class);
    view2131427548 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.savePwd(p0);
      }
    });
    target.loginRestpwdNewEt = Utils.findRequiredViewAsType(source, R.id.login_restpwd_new_et, "field 'loginRestpwdNewEt'", EditText.class);
    target.loginRestpwdConfirmEt = Utils.findRequiredViewAsType(source, R.id.login_restpwd_confirm_et, "field 'loginRestpwdConfirmEt'", EditText.class);
    target.loginResetPwdTitlebar = Utils.findRequiredViewAsType(source, R.id.login_reset_pwd_titlebar, "field 'loginResetPwdTitlebar'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first; fields are
    // cleared first, then the listener, then target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.resetPwdSaveBtn = null;
    target.loginRestpwdNewEt = null;
    target.loginRestpwdConfirmEt = null;
    target.loginResetPwdTitlebar = null;

    view2131427548.setOnClickListener(null);
    view2131427548 = null;

    this.target = null;
  }
}

/*
 * Connects LoginResetGesturePwdActivity's title bar, reset button and password field to the views
 * under source, and releases them in unbind. reset_btn is looked up once, cast to Button for the
 * resetBtn field, and given a click listener that passes the clicked view to resetBtn(View).
 * view2131427544 holds that same view so unbind can remove the listener.
 */
package com.telretec.lock.ui.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.edittext.PwdEditText;

public class LoginResetGesturePwdActivity_ViewBinding<T extends LoginResetGesturePwdActivity> implements Unbinder {
  protected T target;

  private View view2131427544;

  @UiThread
  public LoginResetGesturePwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.loginResetGesturePwdTitlebar = Utils.findRequiredViewAsType(source, R.id.login_reset_gesture_pwd_titlebar, "field 'loginResetGesturePwdTitlebar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.reset_btn, "field 'resetBtn' and method 'resetBtn'");
    target.resetBtn = Utils.castView(view, R.id.reset_btn, "field 'resetBtn'", Button.class);
    view2131427544 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetBtn(p0);
      }
    });
    target.confimPwd = Utils.findRequiredViewAsType(source, R.id.confim_pwd, "field 'confimPwd'", PwdEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is cleared at the end of the first; fields go first,
    // then the listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loginResetGesturePwdTitlebar = null;
    target.resetBtn = null;
    target.confimPwd = null;

    view2131427544.setOnClickListener(null);
    view2131427544 = null;

    this.target = null;
  }
}

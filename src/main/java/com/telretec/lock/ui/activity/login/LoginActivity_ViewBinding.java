/*
 * Connects LoginActivity's phone and password inputs, checkbox, forget-password link and two
 * buttons to their views, and routes clicks on the link and buttons to forgetPwd, login and
 * register. unbind reverses every binding once and throws if called again.
 */
package com.telretec.lock.ui.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;

/**
 * Binds the login screen's views and the login, forget-password and register click handlers.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View loginForgetPwdView;

  private View loginView;

  private View loginRegisterView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.loginTelEt = Utils.findRequiredViewAsType(source, R.id.login_tel_et, "field 'loginTelEt'", EditText.class);
    target.loginPwdEt = Utils.findRequiredViewAsType(source, R.id.login_pwd_et, "field 'loginPwdEt'", EditText.class);
    // The forget-password text view is both a field and a click target, so it is looked up once,
    // cast for the field and kept as loginForgetPwdView for unbinding.
    view = Utils.findRequiredView(source, R.id.login_forget_pwd_tv, "field 'loginForgetPwdTv' and method 'forgetPwd'");
    target.loginForgetPwdTv = Utils.castView(view, R.id.login_forget_pwd_tv, "field 'loginForgetPwdTv'", TextView.class);
    loginForgetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPwd(p0);
      }
    });
    // The checkbox and the two inputs are fields only and get no listener here.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'login'");
    target.loginBtn = Utils.castView(view, R.id.login_btn, "field 'loginBtn'", Button.class);
    loginView = view;
    // Each listener is debounced, so a quick double tap calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_register_btn, "field 'loginRegisterBtn' and method 'register'");
    target.loginRegisterBtn = Utils.castView(view, R.id.login_register_btn, "field 'loginRegisterBtn'", Button.class);
    loginRegisterView = view;
    // register receives the clicked view, like the other two handlers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind; target is set to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the activity drop its view references after unbinding.
    target.loginTelEt = null;
    target.loginPwdEt = null;
    target.loginForgetPwdTv = null;
    target.checkBox = null;
    target.loginBtn = null;
    target.loginRegisterBtn = null;

    // Listeners are removed before the saved views are dropped, so none of them can call the
    // activity afterwards.
    loginForgetPwdView.setOnClickListener(null);
    loginForgetPwdView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    loginRegisterView.setOnClickListener(null);
    loginRegisterView = null;

    this.target = null;
  }
}

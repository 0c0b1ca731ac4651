/*
 * Binds AddSetAdminPwdActivity's button, two EditTexts and TitleBar from a root view, and routes
 * button clicks to setAdminPwd through a debounced listener. The constructor must run before the
 * activity uses these fields. unbind reverses every binding, removes the click listener, and
 * allows only one call.
 */
package com.telretec.lock.ui.activity.addlock;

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

public class AddSetAdminPwdActivity_ViewBinding<T extends AddSetAdminPwdActivity> implements Unbinder {
  protected T target;

  private View setAdminPwdBtnView;

  @UiThread
  public AddSetAdminPwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The button is looked up once, then stored both as the setAdminPwdBtn field and as the view
    // that receives the click listener.
    view = Utils.findRequiredView(source, R.id.set_admin_pwd_btn, "field 'setAdminPwdBtn' and method 'setAdminPwd'");
    target.setAdminPwdBtn = Utils.castView(view, R.id.set_admin_pwd_btn, "field 'setAdminPwdBtn'", Button.class);
    setAdminPwdBtnView = view;
    // Each debounced click forwards the clicked view to the activity's setAdminPwd method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAdminPwd(p0);
      }
    });
    // Each required lookup throws, with the quoted field name, if the id is missing or the view
    // has the wrong type.
    target.setAdminPwdEt = Utils.findRequiredViewAsType(source, R.id.set_admin_pwd_et, "field 'setAdminPwdEt'", EditText.class);
    target.setAdminLockNameEt = Utils.findRequiredViewAsType(source, R.id.set_admin_lock_name_et, "field 'setAdminLockNameEt'", EditText.class);
    target.addSetAdminPwdTitlbar = Utils.findRequiredViewAsType(source, R.id.add_set_admin_pwd_titlbar, "field 'addSetAdminPwdTitlbar'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target becomes null only at the end of unbind, so a repeated call raises this exception
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.setAdminPwdBtn = null;
    target.setAdminPwdEt = null;
    target.setAdminLockNameEt = null;
    target.addSetAdminPwdTitlbar = null;

    // Clearing the listener first removes the anonymous class's reference to the activity before
    // the stored view is dropped.
    setAdminPwdBtnView.setOnClickListener(null);
    setAdminPwdBtnView = null;

    this.target = null;
  }
}

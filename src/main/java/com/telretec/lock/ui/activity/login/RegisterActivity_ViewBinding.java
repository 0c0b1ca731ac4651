/*
 * Connects RegisterActivity's annotated fields and click handlers to the views under a given root.
 * The constructor finds each required id in source, casts it to the field's type and stores it on
 * target. Four views also get a DebouncingOnClickListener that calls the matching activity method,
 * and they are kept here so unbind can detach them. unbind clears every field and listener and may
 * run only once.
 */
package com.telretec.lock.ui.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which is how a second call is detected.
   */
  protected T target;

  /**
   * The four clickable views are held only so unbind can remove their listeners.
   */
  private View codeTvView;

  private View registerBtView;

  private View protocolView;

  private View privacyView;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field text when the id is missing from source or has the
    // wrong type.
    target.registerTelEt = Utils.findRequiredViewAsType(source, R.id.register_tel_et, "field 'registerTelEt'", EditText.class);
    target.registerCodeEt = Utils.findRequiredViewAsType(source, R.id.register_code_et, "field 'registerCodeEt'", EditText.class);
    // A view that is both a field and a click target is found once, cast for the field,
    // remembered, then given its listener.
    view = Utils.findRequiredView(source, R.id.register_code_tv, "field 'registerCodeTv' and method 'codeClice'");
    target.registerCodeTv = Utils.castView(view, R.id.register_code_tv, "field 'registerCodeTv'", TextView.class);
    codeTvView = view;
    // The debouncing listener filters clicks that arrive in quick succession before calling
    // codeClice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.codeClice();
      }
    });
    target.registerPwdEt = Utils.findRequiredViewAsType(source, R.id.register_pwd_et, "field 'registerPwdEt'", EditText.class);
    target.registerNicEt = Utils.findRequiredViewAsType(source, R.id.register_nic_et, "field 'registerNicEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_register_bt, "field 'registerRegisterBt' and method 'registerClick'");
    target.registerRegisterBt = Utils.castView(view, R.id.register_register_bt, "field 'registerRegisterBt'", Button.class);
    registerBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick();
      }
    });
    target.registerTitlebar = Utils.findRequiredViewAsType(source, R.id.register_titlebar, "field 'registerTitlebar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.user_protocol, "field 'userProtocol' and method 'userProtocol'");
    target.userProtocol = Utils.castView(view, R.id.user_protocol, "field 'userProtocol'", TextView.class);
    protocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The protocol and privacy handlers receive the clicked view because those methods take a
        // View; codeClice and registerClick take none.
        target.userProtocol(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_privacy, "field 'userPrivacy' and method 'userPrivacy'");
    target.userPrivacy = Utils.castView(view, R.id.user_privacy, "field 'userPrivacy'", TextView.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userPrivacy(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.registerTelEt = null;
    target.registerCodeEt = null;
    target.registerCodeTv = null;
    target.registerPwdEt = null;
    target.registerNicEt = null;
    target.registerRegisterBt = null;
    target.registerTitlebar = null;
    target.userProtocol = null;
    target.userPrivacy = null;

    // Removing the listeners drops their references to target, so the views no longer hold the
    // activity after unbind.
    codeTvView.setOnClickListener(null);
    codeTvView = null;
    registerBtView.setOnClickListener(null);
    registerBtView = null;
    protocolView.setOnClickListener(null);
    protocolView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;

    this.target = null;
  }
}

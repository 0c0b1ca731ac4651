/*
 * Binds the verify-code screen's five views to the activity's fields. Taps on the send button, the
 * code field and the next button go to sendClick, payClick and nextClick through debouncing
 * listeners. The three clickable views are kept in fields so unbind can remove their listeners.
 * unbind also nulls every bound field and throws if called a second time.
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
import com.telretec.lock.widget.keyboard.Keyboard;
import com.telretec.lock.widget.keyboard.PayEditText;

public class UserCenterInputVerifyCodeActivity_ViewBinding<T extends UserCenterInputVerifyCodeActivity> implements Unbinder {
  protected T target;

  private View sendBtView;
  private View payEditTextView;
  private View nextBtView;

  @UiThread
  public UserCenterInputVerifyCodeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // One local variable is reused for each clickable lookup, and each view is saved to its own
    // field before the variable is reassigned.
    View view = Utils.findRequiredView(source, R.id.change_device_send_bt, "field 'changeDeviceSendBt' and method 'sendClick'");
    target.changeDeviceSendBt = Utils.castView(view, R.id.change_device_send_bt, "field 'changeDeviceSendBt'", Button.class);
    sendBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClick();
      }
    });
    // The code field is bound twice: as a PayEditText field, and as a click target that shows the
    // keypad.
    view = Utils.findRequiredView(source, R.id.payedittext_pay, "field 'payEditText' and method 'payClick'");
    target.payEditText = Utils.castView(view, R.id.payedittext_pay, "field 'payEditText'", PayEditText.class);
    payEditTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.payClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_device_next_bt, "field 'nextBtn' and method 'nextClick'");
    target.nextBtn = Utils.castView(view, R.id.change_device_next_bt, "field 'nextBtn'", Button.class);
    nextBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextClick();
      }
    });
    // The keypad and title bar get no click binding here; the activity registers their listeners
    // in initEvent and initListener.
    target.keyboard = Utils.findRequiredViewAsType(source, R.id.keyboardview_pay, "field 'keyboard'", Keyboard.class);
    target.changeDeviceTitlebar = Utils.findRequiredViewAsType(source, R.id.change_device_titlebar, "field 'changeDeviceTitlebar'", TitleBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.changeDeviceSendBt = null;
    target.payEditText = null;
    target.nextBtn = null;
    target.keyboard = null;
    target.changeDeviceTitlebar = null;

    // Each stored view has its listener removed, so none of them keeps a reference to the
    // destroyed activity.
    sendBtView.setOnClickListener(null);
    sendBtView = null;
    payEditTextView.setOnClickListener(null);
    payEditTextView = null;
    nextBtView.setOnClickListener(null);
    nextBtView = null;

    this.target = null;
  }
}

/*
 * Fills LoginGestureLockEditActivity's title bar, pattern indicator, tip text and pattern view
 * fields from the given source view; unbind clears them again and throws if run twice.
 */
package com.telretec.lock.ui.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.gesturelock.LockPatternIndicator;
import com.telretec.lock.widget.gesturelock.LockPatternView;

/**
 * Binds the gesture editor's title bar, indicator, tip text and pattern view.
 */
public class LoginGestureLockEditActivity_ViewBinding<T extends LoginGestureLockEditActivity> implements Unbinder {
  protected T target;

  /**
   * target isn't final here because no listener captures it; this binding gives the screen's views
   * no click handlers.
   */
  @UiThread
  public LoginGestureLockEditActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view isn't of the named class, such as
    // LockPatternView for the pattern area.
    target.loginGestureLockEditTitlebar = Utils.findRequiredViewAsType(source, R.id.login_gesture_lock_edit_titlebar, "field 'loginGestureLockEditTitlebar'", TitleBar.class);
    target.lockPatternIndicator = Utils.findRequiredViewAsType(source, R.id.gesture_lock_edit_indicator, "field 'lockPatternIndicator'", LockPatternIndicator.class);
    target.gestureLockEditTipTv = Utils.findRequiredViewAsType(source, R.id.gesture_lock_edit_tip_tv, "field 'gestureLockEditTipTv'", TextView.class);
    target.lockPatternView = Utils.findRequiredViewAsType(source, R.id.gesture_lock_edit_lockpatternview, "field 'lockPatternView'", LockPatternView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // With no listeners set, unbinding only clears the four fields and the target.
    target.loginGestureLockEditTitlebar = null;
    target.lockPatternIndicator = null;
    target.gestureLockEditTipTv = null;
    target.lockPatternView = null;

    this.target = null;
  }
}

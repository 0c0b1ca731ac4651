/*
 * Connects LockDetailLockStateActivity's annotated fields to their views. The constructor looks up
 * each required view by id in the source view and casts it to the field's type. unbind clears
 * those fields and the target, and a second unbind throws IllegalStateException.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;

public class LockDetailLockStateActivity_ViewBinding<T extends LockDetailLockStateActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LockDetailLockStateActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type, and its
    // description string names the field in that error.
    target.lockStateTitlebar = Utils.findRequiredViewAsType(source, R.id.lock_state_titlebar, "field 'lockStateTitlebar'", TitleBar.class);
    target.lockStatePower = Utils.findRequiredViewAsType(source, R.id.lock_state_power, "field 'lockStatePower'", SettingItem.class);
    target.lockStateFangShe = Utils.findRequiredViewAsType(source, R.id.lock_state_fang_she, "field 'lockStateFangShe'", SettingItem.class);
    target.lockStatelLihe = Utils.findRequiredViewAsType(source, R.id.lock_state_lihe, "field 'lockStatelLihe'", SettingItem.class);
    target.lockStateDianZiFanSuo = Utils.findRequiredViewAsType(source, R.id.lock_state_dian_zi_fan_suo, "field 'lockStateDianZiFanSuo'", SettingItem.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lockStateTitlebar = null;
    target.lockStatePower = null;
    target.lockStateFangShe = null;
    target.lockStatelLihe = null;
    target.lockStateDianZiFanSuo = null;

    // Clearing the target is what makes a repeated unbind reach the IllegalStateException above.
    this.target = null;
  }
}

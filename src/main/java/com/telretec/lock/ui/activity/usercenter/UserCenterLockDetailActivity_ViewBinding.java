/*
 * Binds the views of UserCenterLockDetailActivity's layout to its fields and sends row clicks to
 * its handler methods. The constructor finds each required view in source and stores it in target.
 * For the seven clickable rows it also keeps the view in a private field and attaches a debouncing
 * click listener. unbind reverses all of this in turn: it clears the target's fields, detaches
 * every listener, then drops target, so a second unbind throws.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;

public class UserCenterLockDetailActivity_ViewBinding<T extends UserCenterLockDetailActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; its being null is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Each of these fields holds one clickable row so unbind can remove its listener later; the
   * title bar has no click binding and so no such field.
   */
  private View view2131427593;

  private View view2131427594;

  private View view2131427595;

  private View view2131427596;

  private View view2131427597;

  private View view2131427598;

  private View view2131427599;

  @UiThread
  public UserCenterLockDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method in its message, if the id is missing
    // from the layout. castView then checks that the view is a SettingItem before it is assigned.
    view = Utils.findRequiredView(source, R.id.modify_lock_name, "field 'modifyLockName' and method 'modifyLockName'");
    target.modifyLockName = Utils.castView(view, R.id.modify_lock_name, "field 'modifyLockName'", SettingItem.class);
    view2131427593 = view;
    // The debouncing listener drops rapid repeat taps before calling doClick, which forwards the
    // view to the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyLockName(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_admin_permission, "field 'changeAdminPermission' and method 'changeAdmin'");
    target.changeAdminPermission = Utils.castView(view, R.id.change_admin_permission, "field 'changeAdminPermission'", SettingItem.class);
    view2131427594 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAdmin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_manager, "field 'userManager' and method 'managerUser'");
    target.userManager = Utils.castView(view, R.id.user_manager, "field 'userManager'", SettingItem.class);
    view2131427595 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.managerUser(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_record, "field 'openRecord' and method 'openRecord'");
    target.openRecord = Utils.castView(view, R.id.open_record, "field 'openRecord'", SettingItem.class);
    view2131427596 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRecord(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.config_record, "field 'configRecord' and method 'configRecord'");
    target.configRecord = Utils.castView(view, R.id.config_record, "field 'configRecord'", SettingItem.class);
    view2131427597 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.configRecord(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.alarm_record, "field 'alarmRecord' and method 'alarmRecord'");
    target.alarmRecord = Utils.castView(view, R.id.alarm_record, "field 'alarmRecord'", SettingItem.class);
    view2131427598 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alarmRecord(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.advance_setting, "field 'advanceSetting' and method 'advanceSetting'");
    target.advanceSetting = Utils.castView(view, R.id.advance_setting, "field 'advanceSetting'", SettingItem.class);
    view2131427599 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.advanceSetting(p0);
      }
    });
    // The title bar is looked up and cast in one call; it gets no listener, because the activity
    // attaches its own in initListener.
    target.lockDetailTitlebar = Utils.findRequiredViewAsType(source, R.id.lock_detail_titlebar, "field 'lockDetailTitlebar'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against double unbinding, since the listener views below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.modifyLockName = null;
    target.changeAdminPermission = null;
    target.userManager = null;
    target.openRecord = null;
    target.configRecord = null;
    target.alarmRecord = null;
    target.advanceSetting = null;
    target.lockDetailTitlebar = null;

    // Removing the listeners drops the anonymous classes that hold target, so the views no longer
    // reference the activity.
    view2131427593.setOnClickListener(null);
    view2131427593 = null;
    view2131427594.setOnClickListener(null);
    view2131427594 = null;
    view2131427595.setOnClickListener(null);
    view2131427595 = null;
    view2131427596.setOnClickListener(null);
    view2131427596 = null;
    view2131427597.setOnClickListener(null);
    view2131427597 = null;
    view2131427598.setOnClickListener(null);
    view2131427598 = null;
    view2131427599.setOnClickListener(null);
    view2131427599 = null;

    // Clearing target last marks this binding as released for the guard above.
    this.target = null;
  }
}

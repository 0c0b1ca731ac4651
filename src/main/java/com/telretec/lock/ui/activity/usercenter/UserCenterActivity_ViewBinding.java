package com.telretec.lock.ui.activity.usercenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;

public class UserCenterActivity_ViewBinding<T extends UserCenterActivity> implements Unbinder {
  protected T target;

  private View userCenterMessageView;

  private View userCenterSettingView;

  private View userCenterExitLognBtnView;

  @UiThread
  public UserCenterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.userCenterManageLock = Utils.findRequiredViewAsType(source, R.id.user_center_manage_lock, "field 'userCenterManageLock'", ListView.class);
    target.userCenterPermissionLock = Utils.findRequiredViewAsType(source, R.id.user_center_permission_lock, "field 'userCenterPermissionLock'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.user_center_message, "field 'userCenterMessage' and method 'lookMessage'");
    target.userCenterMessage = Utils.castView(view, R.id.user_center_message, "field 'userCenterMessage'", SettingItem.class);
    userCenterMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.lookMessage(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_center_setting, "field 'userCenterSetting' and method 'setting'");
    target.userCenterSetting = Utils.castView(view, R.id.user_center_setting, "field 'userCenterSetting'", SettingItem.class);
    userCenterSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.setting(clickedView);
      }
    });
    target.userCenterUsername = Utils.findRequiredViewAsType(source, R.id.user_center_username, "field 'userCenterUsername'", TextView.class);
    target.userCenterManageLockNum = Utils.findRequiredViewAsType(source, R.id.user_center_manage_lock_num, "field 'userCenterManageLockNum'", TextView.class);
    target.userCenterPermissionLockNum = Utils.findRequiredViewAsType(source, R.id.user_center_permission_lock_num, "field 'userCenterPermissionLockNum'", TextView.class);
    target.userCenterManageLockTile = Utils.findRequiredViewAsType(source, R.id.user_center_manage_lock_tile, "field 'userCenterManageLockTile'", TextView.class);
    target.userCenterPermissionLockTile = Utils.findRequiredViewAsType(source, R.id.user_center_permission_lock_tile, "field 'userCenterPermissionLockTile'", TextView.class);
    target.userCenterTitleBar = Utils.findRequiredViewAsType(source, R.id.user_center_title_bar, "field 'userCenterTitleBar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.user_center_exit_logn_btn, "field 'userCenterExitLognBtn' and method 'exitLogin'");
    target.userCenterExitLognBtn = Utils.castView(view, R.id.user_center_exit_logn_btn, "field 'userCenterExitLognBtn'", Button.class);
    userCenterExitLognBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.exitLogin(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userCenterManageLock = null;
    target.userCenterPermissionLock = null;
    target.userCenterMessage = null;
    target.userCenterSetting = null;
    target.userCenterUsername = null;
    target.userCenterManageLockNum = null;
    target.userCenterPermissionLockNum = null;
    target.userCenterManageLockTile = null;
    target.userCenterPermissionLockTile = null;
    target.userCenterTitleBar = null;
    target.userCenterExitLognBtn = null;

    userCenterMessageView.setOnClickListener(null);
    userCenterMessageView = null;
    userCenterSettingView.setOnClickListener(null);
    userCenterSettingView = null;
    userCenterExitLognBtnView.setOnClickListener(null);
    userCenterExitLognBtnView = null;

    this.target = null;
  }
}

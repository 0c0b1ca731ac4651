/*
 * Connects AdvancePwdManageActivity's delete button, start time item, title bar, name text and
 * note icon to its fields, and routes clicks on three of them to deletePwd, selectStartTime and
 * modifyUserName. The constructor must run before the activity reads those fields, and unbind
 * reverses every step: it clears all five fields and detaches the three click listeners.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;

public class AdvancePwdManageActivity_ViewBinding<T extends AdvancePwdManageActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listeners; the matching fields on target are cleared
   * separately.
   */
  private View deleteBtnView;

  private View startTimeView;

  private View modifyNoteView;

  @UiThread
  public AdvancePwdManageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView followed by castView checks presence and type in two steps, so one view
    // serves both the field and the click method.
    view = Utils.findRequiredView(source, R.id.pwd_manage_delete_btn, "field 'pwdManageDeleteBtn' and method 'deletePwd'");
    target.pwdManageDeleteBtn = Utils.castView(view, R.id.pwd_manage_delete_btn, "field 'pwdManageDeleteBtn'", Button.class);
    deleteBtnView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the first one has been
    // handled; deletePwd receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deletePwd(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pwd_manage_start_time, "field 'pwdManageStartTime' and method 'selectStartTime'");
    target.pwdManageStartTime = Utils.castView(view, R.id.pwd_manage_start_time, "field 'pwdManageStartTime'", SettingItem.class);
    startTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectStartTime(p0);
      }
    });
    target.advancePwdManageTitlebar = Utils.findRequiredViewAsType(source, R.id.advance_pwd_manage_titlebar, "field 'advancePwdManageTitlebar'", TitleBar.class);
    target.pwdManageNameTv = Utils.findRequiredViewAsType(source, R.id.pwd_manage_name_tv, "field 'pwdManageNameTv'", TextView.class);
    // modifyUserName takes no argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.modify_note_iv, "field 'modifyNoteIv' and method 'modifyUserName'");
    target.modifyNoteIv = Utils.castView(view, R.id.modify_note_iv, "field 'modifyNoteIv'", ImageView.class);
    modifyNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyUserName();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise reach the view references already set
    // to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pwdManageDeleteBtn = null;
    target.pwdManageStartTime = null;
    target.advancePwdManageTitlebar = null;
    target.pwdManageNameTv = null;
    target.modifyNoteIv = null;

    // Removing the listeners means the views no longer hold references back to target.
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
    startTimeView.setOnClickListener(null);
    startTimeView = null;
    modifyNoteView.setOnClickListener(null);
    modifyNoteView = null;

    this.target = null;
  }
}

/*
 * Connects LockDetailUserManageAddUserActivity to its layout. The constructor finds each required
 * view in source, casts it, stores it on the activity's fields, and wires clicks on the time row,
 * the send button and the lock row to setStartTime, sendInvetClick and selectLock. unbind reverses
 * this by clearing the fields and the listeners, and it may run only once.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;

public class LockDetailUserManageAddUserActivity_ViewBinding<T extends LockDetailUserManageAddUserActivity> implements Unbinder {
  /**
   * Null once unbind has run, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Clicked views are kept in these fields so unbind can remove their listeners.
   */
  private View view2131427512;

  private View view2131427513;

  private View view2131427507;

  @UiThread
  public LockDetailUserManageAddUserActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method; if a required view is missing from the
    // layout, Utils reports an error using it.
    view = Utils.findRequiredView(source, R.id.add_user_set_start, "field 'addUserSetStart' and method 'setStartTime'");
    target.addUserSetStart = Utils.castView(view, R.id.add_user_set_start, "field 'addUserSetStart'", SettingItem.class);
    view2131427512 = view;
    // DebouncingOnClickListener drops extra clicks arriving in quick succession, so one tap calls
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setStartTime(p0);
      }
    });
    target.addUserTelEt = Utils.findRequiredViewAsType(source, R.id.add_user_tel_et, "field 'addUserTelEt'", EditText.class);
    target.addUserNameEt = Utils.findRequiredViewAsType(source, R.id.add_user_name_et, "field 'addUserNameEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.add_user_send_invte, "field 'addUserSendInvte' and method 'sendInvetClick'");
    target.addUserSendInvte = Utils.castView(view, R.id.add_user_send_invte, "field 'addUserSendInvte'", Button.class);
    view2131427513 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // sendInvetClick takes no view, so the clicked view is not passed on.
        target.sendInvetClick();
      }
    });
    target.addUserTitleBar = Utils.findRequiredViewAsType(source, R.id.add_user_title_bar, "field 'addUserTitleBar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.select_lock, "field 'selectLock' and method 'selectLock'");
    target.selectLock = Utils.castView(view, R.id.select_lock, "field 'selectLock'", SettingItem.class);
    view2131427507 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectLock(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws IllegalStateException instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.addUserSetStart = null;
    target.addUserTelEt = null;
    target.addUserNameEt = null;
    target.addUserSendInvte = null;
    target.addUserTitleBar = null;
    target.selectLock = null;

    // Listeners are removed so the views no longer reach the activity after unbinding.
    view2131427512.setOnClickListener(null);
    view2131427512 = null;
    view2131427513.setOnClickListener(null);
    view2131427513 = null;
    view2131427507.setOnClickListener(null);
    view2131427507 = null;

    this.target = null;
  }
}

/*
 * Connects LockDetailUserManagerActivity to its layout. The constructor finds the list, add button
 * and title bar in source, stores them on the activity, and routes clicks on the add button to
 * addUser through a DebouncingOnClickListener. unbind clears those fields, removes that listener
 * and marks the binding cleared, throwing if called again.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class LockDetailUserManagerActivity_ViewBinding<T extends LockDetailUserManagerActivity> implements Unbinder {
  protected T target;

  /**
   * The add button, kept so unbind can detach its click listener.
   */
  private View view2131427516;

  @UiThread
  public LockDetailUserManagerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.userManagerListview = Utils.findRequiredViewAsType(source, R.id.user_manager_listview, "field 'userManagerListview'", ListView.class);
    // findRequiredView reports a missing view using this description of the field and method.
    view = Utils.findRequiredView(source, R.id.add_user_tv, "field 'addUserTv' and method 'addUser'");
    target.addUserTv = Utils.castView(view, R.id.add_user_tv, "field 'addUserTv'", TextView.class);
    view2131427516 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addUser(p0);
      }
    });
    target.userManagerTitlerBar = Utils.findRequiredViewAsType(source, R.id.user_manager_titler_bar, "field 'userManagerTitlerBar'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userManagerListview = null;
    target.addUserTv = null;
    target.userManagerTitlerBar = null;

    view2131427516.setOnClickListener(null);
    view2131427516 = null;

    this.target = null;
  }
}

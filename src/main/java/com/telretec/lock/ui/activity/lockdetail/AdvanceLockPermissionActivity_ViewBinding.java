/*
 * Connects AdvanceLockPermissionActivity's view pager, title bar and tab layout fields to views in
 * its layout, and clears those fields again on unbind.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;
import com.flyco.tablayout.SlidingTabLayout;

public class AdvanceLockPermissionActivity_ViewBinding<T extends AdvanceLockPermissionActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AdvanceLockPermissionActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.lock_permission_viewpager, "field 'viewPager'", ViewPager.class);
    target.lockPermissionManageTitlebar = Utils.findRequiredViewAsType(source, R.id.lock_permission_manage_titlebar, "field 'lockPermissionManageTitlebar'", TitleBar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", SlidingTabLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because clearing target below marks this binding as already used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.lockPermissionManageTitlebar = null;
    target.tabLayout = null;

    this.target = null;
  }
}

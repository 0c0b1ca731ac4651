/*
 * Binds the main screen's views to the fields of a MainActivity and sends clicks on seven of them
 * to that activity's handler methods. The constructor looks up each view by id in the given root
 * view and casts it to its field's type. For views with a handler, it also attaches a listener and
 * keeps its own reference to that view. unbind() undoes this: it clears the activity's fields,
 * removes the listeners and drops the target. After that, any further unbind() call throws. The
 * constructor must run once on an inflated layout, and unbind() at most once after it.
 */
package com.telretec.lock.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.flyco.pageindicator.indicator.RoundCornerIndicaor;

/**
 * T lets one binding serve MainActivity or a subclass, assigning into fields the subclass
 * inherits.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared at the end of unbind(); a null value is what makes a second
   * unbind() throw.
   */
  protected T target;

  /**
   * This and the next six fields hold only the views that got a click listener, so unbind() can
   * detach them; the four views without handlers are not kept here.
   */
  private View mainUserCenterView;

  private View mainAddView;

  private View mianOpenRecordView;

  private View mianAddUserView;

  private View mainSafeSettingView;

  private View mainLockStateView;

  private View addLockView;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the cast into the field and the listener, so the same view gets both.
    view = Utils.findRequiredView(source, R.id.main_user_center_iv, "field 'mainUserCenterIv' and method 'toUserCenter'");
    target.mainUserCenterIv = Utils.castView(view, R.id.main_user_center_iv, "field 'mainUserCenterIv'", ImageView.class);
    mainUserCenterView = view;
    // The debouncing listener drops further clicks until the current one has been handled, which
    // stops a double tap from running toUserCenter twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target here is the final constructor parameter captured by the listener, not
        // this.target, so clearing this.target alone would not stop the call; unbind() removes the
        // listener as well.
        target.toUserCenter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_add_iv, "field 'mainAddIv' and method 'addLockMore'");
    target.mainAddIv = Utils.castView(view, R.id.main_add_iv, "field 'mainAddIv'", ImageView.class);
    mainAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addLockMore(p0);
      }
    });
    // Views with no click handler use the combined find-and-cast call and keep no reference here.
    target.mainViewpager = Utils.findRequiredViewAsType(source, R.id.main_viewpager, "field 'mainViewpager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.mian_open_record_ll, "field 'mianOpenRecordLl' and method 'openRecord'");
    target.mianOpenRecordLl = Utils.castView(view, R.id.mian_open_record_ll, "field 'mianOpenRecordLl'", LinearLayout.class);
    mianOpenRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRecord(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mian_add_user_tv, "field 'mianAddUserTv' and method 'addUser'");
    target.mianAddUserTv = Utils.castView(view, R.id.mian_add_user_tv, "field 'mianAddUserTv'", TextView.class);
    mianAddUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addUser(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_safe_setting_tv, "field 'mainSafeSettingTv' and method 'safeSetting'");
    target.mainSafeSettingTv = Utils.castView(view, R.id.main_safe_setting_tv, "field 'mainSafeSettingTv'", TextView.class);
    mainSafeSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.safeSetting(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_lock_state_tv, "field 'mainLockStateTv' and method 'lockState'");
    target.mainLockStateTv = Utils.castView(view, R.id.main_lock_state_tv, "field 'mainLockStateTv'", TextView.class);
    mainLockStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lockState(p0);
      }
    });
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.add_lock_iv, "field 'addLockIv' and method 'addLock'");
    target.addLockIv = Utils.castView(view, R.id.add_lock_iv, "field 'addLockIv'", ImageView.class);
    addLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addLock(p0);
      }
    });
    target.mainAddLockContainer = Utils.findRequiredViewAsType(source, R.id.main_add_lock_container, "field 'mainAddLockContainer'", LinearLayout.class);
    target.pageindicatorview = Utils.findRequiredViewAsType(source, R.id.pageindicatorview, "field 'pageindicatorview'", RoundCornerIndicaor.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the activity's fields means it no longer holds views from the old layout.
    target.mainUserCenterIv = null;
    target.mainAddIv = null;
    target.mainViewpager = null;
    target.mianOpenRecordLl = null;
    target.mianAddUserTv = null;
    target.mainSafeSettingTv = null;
    target.mainLockStateTv = null;
    target.mainContainer = null;
    target.addLockIv = null;
    target.mainAddLockContainer = null;
    target.pageindicatorview = null;

    // Each listener captures the activity, so it is removed before the reference to its view is
    // dropped.
    mainUserCenterView.setOnClickListener(null);
    mainUserCenterView = null;
    mainAddView.setOnClickListener(null);
    mainAddView = null;
    mianOpenRecordView.setOnClickListener(null);
    mianOpenRecordView = null;
    mianAddUserView.setOnClickListener(null);
    mianAddUserView = null;
    mainSafeSettingView.setOnClickListener(null);
    mainSafeSettingView = null;
    mainLockStateView.setOnClickListener(null);
    mainLockStateView = null;
    addLockView.setOnClickListener(null);
    addLockView = null;

    // Cleared last, so an exception thrown above leaves target set.
    this.target = null;
  }
}

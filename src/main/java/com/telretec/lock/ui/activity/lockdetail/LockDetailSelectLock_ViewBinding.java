/*
 * Links LockDetailSelectLock's title bar, lock list and confirm button fields to views in the
 * given source and sends the button's clicks to confimBtn; unbind clears the fields and the
 * listener.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

/**
 * Binds the lock picker's title bar, list and confirm button with its click handler.
 */
public class LockDetailSelectLock_ViewBinding<T extends LockDetailSelectLock> implements Unbinder {
  protected T target;

  private View comfirmView;

  @UiThread
  public LockDetailSelectLock_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, so a layout
    // mismatch shows up at bind time.
    target.selectLockTitlebar = Utils.findRequiredViewAsType(source, R.id.select_lock_titlebar, "field 'selectLockTitlebar'", TitleBar.class);
    target.lockListview = Utils.findRequiredViewAsType(source, R.id.lock_listview, "field 'lockListview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.comfirm_btn, "field 'comfirmBtn' and method 'confimBtn'");
    target.comfirmBtn = Utils.castView(view, R.id.comfirm_btn, "field 'comfirmBtn'", Button.class);
    comfirmView = view;
    // The debounced listener passes the clicked view on to confimBtn and ignores further clicks
    // that come too soon after it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confimBtn(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared once; target becomes null at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selectLockTitlebar = null;
    target.lockListview = null;
    target.comfirmBtn = null;

    // Only the button has a listener, so it is the only view that needs detaching.
    comfirmView.setOnClickListener(null);
    comfirmView = null;

    this.target = null;
  }
}

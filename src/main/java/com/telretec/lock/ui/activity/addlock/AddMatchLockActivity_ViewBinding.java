/*
 * Binds AddMatchLockActivity's views. The constructor finds the match button and the title bar
 * under the root view and assigns them to the activity. It also forwards debounced clicks on the
 * button to matchLock. unbind nulls those fields and removes the listener, and may run only once.
 */
package com.telretec.lock.ui.activity.addlock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class AddMatchLockActivity_ViewBinding<T extends AddMatchLockActivity> implements Unbinder {
  protected T target;

  private View matchBtnView;

  @UiThread
  public AddMatchLockActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing, and the description names both the field and the click method
    // for that error.
    view = Utils.findRequiredView(source, R.id.match_btn, "field 'matchBtn' and method 'matchLock'");
    target.matchBtn = Utils.castView(view, R.id.match_btn, "field 'matchBtn'", Button.class);
    // Kept separately so unbind can still remove the click listener after the activity's field has
    // been cleared.
    matchBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.matchLock(p0);
      }
    });
    target.addMatchLockTitleBar = Utils.findRequiredViewAsType(source, R.id.add_match_lock_title_bar, "field 'addMatchLockTitleBar'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind again after bindings were cleared throws rather than failing silently on null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.matchBtn = null;
    target.addMatchLockTitleBar = null;

    matchBtnView.setOnClickListener(null);
    matchBtnView = null;

    this.target = null;
  }
}

/*
 * Binds AddNearbyLockActivity's list view and title bar by id from the root view and stores them
 * in the activity's fields. It sets no click listeners: row clicks and title bar clicks are wired
 * by the activity itself. unbind clears both fields and may run only once.
 */
package com.telretec.lock.ui.activity.addlock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class AddNearbyLockActivity_ViewBinding<T extends AddNearbyLockActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AddNearbyLockActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if either id is missing or the view is not of the requested
    // class.
    target.nearbyLockListview = Utils.findRequiredViewAsType(source, R.id.nearby_lock_listview, "field 'nearbyLockListview'", ListView.class);
    target.nearbyLockTitleBar = Utils.findRequiredViewAsType(source, R.id.nearby_lock_title_bar, "field 'nearbyLockTitleBar'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, since bindings are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nearbyLockListview = null;
    target.nearbyLockTitleBar = null;

    this.target = null;
  }
}

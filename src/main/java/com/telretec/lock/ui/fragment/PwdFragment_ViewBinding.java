/*
 * Sets PwdFragment's pwdListview from the given view when constructed and clears it on unbind; one
 * instance serves one bind and one unbind.
 */
package com.telretec.lock.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telretec.lock.R;

/**
 * Binds the password page's list from the fragment's view.
 */
public class PwdFragment_ViewBinding<T extends PwdFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PwdFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the view has no pwd_listview or if that view is not a ListView.
    target.pwdListview = Utils.findRequiredViewAsType(source, R.id.pwd_listview, "field 'pwdListview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pwdListview = null;

    this.target = null;
  }
}

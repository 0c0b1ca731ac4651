/*
 * Connects LockDetailSelectMember's annotated fields to views in a given layout and sends clicks
 * on the confirm button to changeAdmin. The constructor looks up the title bar, list and button by
 * id and fails through Utils when one is missing or has another type. It keeps the button in
 * view2131427502 so its listener can be removed later. unbind clears the three fields and that
 * listener; a second call throws IllegalStateException because target is then null.
 */
package com.telretec.lock.ui.activity.usercenter;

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

public class LockDetailSelectMember_ViewBinding<T extends LockDetailSelectMember> implements Unbinder {
  protected T target;

  private View view2131427502;

  @UiThread
  public LockDetailSelectMember_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.selectMemberTitlebar = Utils.findRequiredViewAsType(source, R.id.select_member_titlebar, "field 'selectMemberTitlebar'", TitleBar.class);
    target.selectMember = Utils.findRequiredViewAsType(source, R.id.select_member, "field 'selectMember'", ListView.class);
    view = Utils.findRequiredView(source, R.id.comfirm_btn, "field 'comfirmBtn' and method 'changeAdmin'");
    target.comfirmBtn = Utils.castView(view, R.id.comfirm_btn, "field 'comfirmBtn'", Button.class);
    view2131427502 = view;
    // The debouncing listener drops quick repeat taps before changeAdmin runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAdmin(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selectMemberTitlebar = null;
    target.selectMember = null;
    target.comfirmBtn = null;

    view2131427502.setOnClickListener(null);
    view2131427502 = null;

    this.target = null;
  }
}

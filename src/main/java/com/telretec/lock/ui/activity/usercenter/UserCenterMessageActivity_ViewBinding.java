/*
 * Binds the activity's annotated view fields and click handlers to the views found in source, and
 * releases them in unbind. Each required view is looked up by id and cast to its field's type, and
 * each clicked view is kept in a field so unbind can clear its listener. The back text view gets
 * one listener that calls leftBack and then selectedClick.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.telretec.lock.R;

public class UserCenterMessageActivity_ViewBinding<T extends UserCenterMessageActivity> implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Holds the confirm button so unbind can detach its listener.
   */
  private View view2131427606;

  /**
   * Holds the edit text view so unbind can detach its listener.
   */
  private View view2131427602;

  /**
   * Holds the back text view so unbind can detach its listener.
   */
  private View view2131427600;

  @UiThread
  public UserCenterMessageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails with the quoted field description if the id is missing from source or the view is not
    // of the field's type.
    target.userMessageLv = Utils.findRequiredViewAsType(source, R.id.user_message_lv, "field 'userMessageLv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.user_center_message_confirm_bt, "field 'userCenterMessageConfirmBt' and method 'confirmClick'");
    target.userCenterMessageConfirmBt = Utils.castView(view, R.id.user_center_message_confirm_bt, "field 'userCenterMessageConfirmBt'", Button.class);
    view2131427606 = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier click is still being
    // debounced.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmClick();
      }
    });
    target.userCenterMessageConfirmRl = Utils.findRequiredViewAsType(source, R.id.user_center_message_confirm_rl, "field 'userCenterMessageConfirmRl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.user_message_editor_iv, "field 'userMessageEditorIv' and method 'editorClick'");
    target.userMessageEditorIv = Utils.castView(view, R.id.user_message_editor_iv, "field 'userMessageEditorIv'", TextView.class);
    view2131427602 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editorClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_message_back_tv, "field 'userMessageBackTv', method 'leftBack', and method 'selectedClick'");
    target.userMessageBackTv = Utils.castView(view, R.id.user_message_back_tv, "field 'userMessageBackTv'", TextView.class);
    view2131427600 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The order matters: outside edit mode leftBack finishes the activity and selectedClick
        // returns early; in edit mode leftBack does nothing and selectedClick toggles the
        // selection.
        target.leftBack(p0);
        target.selectedClick();
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", BGARefreshLayout.class);
    target.messageTitle = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'messageTitle'", TextView.class);
    target.unreadNumTv = Utils.findRequiredViewAsType(source, R.id.unread_num, "field 'unreadNumTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userMessageLv = null;
    target.userCenterMessageConfirmBt = null;
    target.userCenterMessageConfirmRl = null;
    target.userMessageEditorIv = null;
    target.userMessageBackTv = null;
    target.refreshLayout = null;
    target.messageTitle = null;
    target.unreadNumTv = null;

    // The listeners are detached so the views no longer reference the activity through these
    // anonymous listeners.
    view2131427606.setOnClickListener(null);
    view2131427606 = null;
    view2131427602.setOnClickListener(null);
    view2131427602 = null;
    view2131427600.setOnClickListener(null);
    view2131427600 = null;
  }
}

/*
 * Connects a message-list row holder to its five views, the checkbox, read-state icon, title, time
 * and content, by finding each id in the row and writing it onto the holder. Lookup fails if any
 * id is absent from the row. Unbind nulls every one of those fields and then drops the holder
 * reference.
 */
package com.telretec.lock.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telretec.lock.R;

public class UserCenterMessageAdapter$ViewHolder_ViewBinding<T extends UserCenterMessageAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public UserCenterMessageAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup also checks the view's type, so a layout id that points at the wrong kind of
    // widget fails here rather than at a later cast.
    target.userMessageItemCheckbox = Utils.findRequiredViewAsType(source, R.id.user_message_item_checkbox, "field 'userMessageItemCheckbox'", CheckBox.class);
    target.userMessageItemIsReadIv = Utils.findRequiredViewAsType(source, R.id.user_message_item_isread_iv, "field 'userMessageItemIsReadIv'", ImageView.class);
    target.userMessageItemTvTitle = Utils.findRequiredViewAsType(source, R.id.user_message_item_tv_title, "field 'userMessageItemTvTitle'", TextView.class);
    target.userMessageItemTvTime = Utils.findRequiredViewAsType(source, R.id.user_message_item_tv_time, "field 'userMessageItemTvTime'", TextView.class);
    target.userMessageItemTvContent = Utils.findRequiredViewAsType(source, R.id.user_message_item_tv_content, "field 'userMessageItemTvContent'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means the bindings were cleared before, so a repeat unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userMessageItemCheckbox = null;
    target.userMessageItemIsReadIv = null;
    target.userMessageItemTvTitle = null;
    target.userMessageItemTvTime = null;
    target.userMessageItemTvContent = null;

    this.target = null;
  }
}

/*
 * Binds AddInputMatchCodeActivity's views. The constructor finds the next button and the title bar
 * under the given root view and stores them in the activity's fields. It also routes clicks on the
 * button to nextBtn through a debouncing listener. unbind clears these links again and may run
 * only once per binding.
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

public class AddInputMatchCodeActivity_ViewBinding<T extends AddInputMatchCodeActivity> implements Unbinder {
  protected T target;

  private View nextBtnView;

  @UiThread
  public AddInputMatchCodeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method for that error.
    view = Utils.findRequiredView(source, R.id.input_match_code_next_btn, "field 'inputMatchCodeNextBtn' and method 'nextBtn'");
    target.inputMatchCodeNextBtn = Utils.castView(view, R.id.input_match_code_next_btn, "field 'inputMatchCodeNextBtn'", Button.class);
    // The raw view is kept here so unbind can detach the click listener after the activity's field
    // has been set to null.
    nextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextBtn(p0);
      }
    });
    target.addInputMatchCodeTitleBar = Utils.findRequiredViewAsType(source, R.id.add_input_match_code_title_bar, "field 'addInputMatchCodeTitleBar'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inputMatchCodeNextBtn = null;
    target.addInputMatchCodeTitleBar = null;

    nextBtnView.setOnClickListener(null);
    nextBtnView = null;

    this.target = null;
  }
}

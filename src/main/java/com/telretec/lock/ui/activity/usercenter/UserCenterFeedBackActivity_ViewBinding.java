/*
 * Looks up the feedback screen's two text fields, submit button and title bar in a root view and
 * assigns them to the activity's fields. Taps on the submit button go to submitClick through a
 * debouncing listener. The constructor must run before those fields are read, and unbind must run
 * only once: it clears every field and the listener, then nulls target, so a second call throws.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class UserCenterFeedBackActivity_ViewBinding<T extends UserCenterFeedBackActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the same view the constructor attached it
   * to.
   */
  private View submitBtView;

  @UiThread
  public UserCenterFeedBackActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.userCenterFeedbackProblemEt = Utils.findRequiredViewAsType(source, R.id.user_center_feedback_problem_et, "field 'userCenterFeedbackProblemEt'", EditText.class);
    target.userCenterFeedbackContactEt = Utils.findRequiredViewAsType(source, R.id.user_center_feedback_contact_et, "field 'userCenterFeedbackContactEt'", EditText.class);
    // The lookup fails with this description, naming both the field and the method, if the layout
    // has no view with this id; castView then checks that the view is a Button.
    View view = Utils.findRequiredView(source, R.id.user_center_feedback_submit_bt, "field 'userCenterFeedbackSubmitBt' and method 'submitClick'");
    target.userCenterFeedbackSubmitBt = Utils.castView(view, R.id.user_center_feedback_submit_bt, "field 'userCenterFeedbackSubmitBt'", Button.class);
    submitBtView = view;
    // The debouncing listener drops repeated taps that arrive together, so one burst of taps calls
    // submitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitClick();
      }
    });
    target.feedbackTitlebar = Utils.findRequiredViewAsType(source, R.id.feedback_titlebar, "field 'feedbackTitlebar'", TitleBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userCenterFeedbackProblemEt = null;
    target.userCenterFeedbackContactEt = null;
    target.userCenterFeedbackSubmitBt = null;
    target.feedbackTitlebar = null;

    // The anonymous listener holds target, so detaching it stops the button from keeping the
    // activity reachable.
    submitBtView.setOnClickListener(null);
    submitBtView = null;

    this.target = null;
  }
}

/*
 * Connects UserCenterAboutActivity to its layout. The constructor finds each required view by id,
 * stores it in the matching activity field and wires click listeners that send the five clickable
 * rows to the activity's handler methods. It keeps its own references to those five views so that
 * unbind can later detach their listeners and clear every field. unbind works once; a second call
 * throws.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;

public class UserCenterAboutActivity_ViewBinding<T extends UserCenterAboutActivity> implements Unbinder {
  /**
   * Held until unbind sets it to null, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener; the version row and the title bar
   * get no listener here, so they have no such field.
   */
  private View settingFeedView;

  private View settingQuestionView;

  private View settingAgreementView;

  private View settingPrivacyView;

  private View settingPhone400View;

  @UiThread
  public UserCenterAboutActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent, and the description string names the field and
    // method in that error. castView then checks that the view is a SettingItem.
    view = Utils.findRequiredView(source, R.id.setting_feed, "field 'settingFeed' and method 'feedBack'");
    target.settingFeed = Utils.castView(view, R.id.setting_feed, "field 'settingFeed'", SettingItem.class);
    settingFeedView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before it calls the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedBack(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_question, "field 'settingQuestion' and method 'question'");
    target.settingQuestion = Utils.castView(view, R.id.setting_question, "field 'settingQuestion'", SettingItem.class);
    settingQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.question(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_agreement, "field 'settingAgreement' and method 'agreement'");
    target.settingAgreement = Utils.castView(view, R.id.setting_agreement, "field 'settingAgreement'", SettingItem.class);
    settingAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.agreement(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_privacy, "field 'settingPrivacy' and method 'privacy'");
    target.settingPrivacy = Utils.castView(view, R.id.setting_privacy, "field 'settingPrivacy'", SettingItem.class);
    settingPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacy(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_phone_400, "field 'settingPhone400' and method 'setSettingPhone400'");
    target.settingPhone400 = Utils.castView(view, R.id.setting_phone_400, "field 'settingPhone400'", SettingItem.class);
    settingPhone400View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // setSettingPhone400 takes no view, so the clicked view p0 is not passed on.
        target.setSettingPhone400();
      }
    });
    // These two rows only need their fields set, so lookup and cast happen in one call and no
    // listener is attached.
    target.settingSoftVersion = Utils.findRequiredViewAsType(source, R.id.setting_soft_version, "field 'settingSoftVersion'", SettingItem.class);
    target.aboutTitlebar = Utils.findRequiredViewAsType(source, R.id.about_titlebar, "field 'aboutTitlebar'", TitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.settingFeed = null;
    target.settingQuestion = null;
    target.settingAgreement = null;
    target.settingPrivacy = null;
    target.settingPhone400 = null;
    target.settingSoftVersion = null;
    target.aboutTitlebar = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous listener classes.
    settingFeedView.setOnClickListener(null);
    settingFeedView = null;
    settingQuestionView.setOnClickListener(null);
    settingQuestionView = null;
    settingAgreementView.setOnClickListener(null);
    settingAgreementView = null;
    settingPrivacyView.setOnClickListener(null);
    settingPrivacyView = null;
    settingPhone400View.setOnClickListener(null);
    settingPhone400View = null;

    this.target = null;
  }
}

/*
 * Connects UserCenterSettingActivity's annotated fields and click handlers to the views in its
 * layout. The constructor looks up each required view and casts it into the matching field. For
 * the four clickable items it also stores the view in a private field and attaches a
 * DebouncingOnClickListener that forwards the click to the activity's handler. unbind reverses all
 * of this and can run only once per binding.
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

public class UserCenterSettingActivity_ViewBinding<T extends UserCenterSettingActivity> implements Unbinder {
	/**
	 * Set to null at the end of unbind, which is how a second unbind call is detected.
	 */
	protected T target;

	/**
	 * The four view fields keep references to the clickable views, so unbind can still detach
	 * their listeners after the activity's own fields have been nulled.
	 */
	private View view2131427629;

	private View view2131427630;

	private View view2131427631;

	private View view2131427632;

	@UiThread
	public UserCenterSettingActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// findRequiredView fails with the given description when the id is missing from the
		// layout. A renamed or removed item therefore breaks binding when the activity is created,
		// not later on a click.
		view = Utils.findRequiredView(source, R.id.setting_reset_gesture_pwd, "field 'settingResetGesturePwd' and method 'resetGesturePwd'");
		target.settingResetGesturePwd = Utils.castView(view, R.id.setting_reset_gesture_pwd, "field 'settingResetGesturePwd'", SettingItem.class);
		view2131427629 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.resetGesturePwd(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.setting_modify_pwd, "field 'settingModifyPwd' and method 'modifyPwd'");
		target.settingModifyPwd = Utils.castView(view, R.id.setting_modify_pwd, "field 'settingModifyPwd'", SettingItem.class);
		view2131427630 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.modifyPwd(p0);
			}
		});
		// The title bar gets no click listener here; the activity registers its own listener on
		// it.
		target.settingTitlebar = Utils.findRequiredViewAsType(source, R.id.setting_titlebar, "field 'settingTitlebar'", TitleBar.class);
		view = Utils.findRequiredView(source, R.id.setting_modify_name, "field 'settingModifyName' and method 'modifyName'");
		target.settingModifyName = Utils.castView(view, R.id.setting_modify_name, "field 'settingModifyName'", SettingItem.class);
		view2131427631 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.modifyName(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.setting_about_us, "field 'settingAboutUs' and method 'settingAboutUs'");
		target.settingAboutUs = Utils.castView(view, R.id.setting_about_us, "field 'settingAboutUs'", SettingItem.class);
		view2131427632 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.settingAboutUs(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.settingResetGesturePwd = null;
		target.settingModifyPwd = null;
		target.settingTitlebar = null;
		target.settingModifyName = null;
		target.settingAboutUs = null;

		// The listeners are removed before the references are dropped, because each anonymous
		// listener captures target and would otherwise keep the activity reachable through its
		// view.
		view2131427629.setOnClickListener(null);
		view2131427629 = null;
		view2131427630.setOnClickListener(null);
		view2131427630 = null;
		view2131427631.setOnClickListener(null);
		view2131427631 = null;
		view2131427632.setOnClickListener(null);
		view2131427632 = null;

		this.target = null;
	}
}

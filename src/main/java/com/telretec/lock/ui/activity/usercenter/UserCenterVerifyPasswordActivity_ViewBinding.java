/*
 * Binds UserCenterVerifyPasswordActivity's button, title bar and password field, and routes button
 * clicks to erifyvPasswordClick through a DebouncingOnClickListener. unbind clears the fields,
 * detaches the stored button's listener and nulls the target, so a second call throws.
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

public class UserCenterVerifyPasswordActivity_ViewBinding<T extends UserCenterVerifyPasswordActivity> implements Unbinder {
	protected T target;

	/**
	 * Holds the button view so its listener can be removed in unbind after the activity's field
	 * has been cleared.
	 */
	private View view2131427619;

	@UiThread
	public UserCenterVerifyPasswordActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.erifyv_password_bt, "field 'erifyvPasswordBt' and method 'erifyvPasswordClick'");
		target.erifyvPasswordBt = Utils.castView(view, R.id.erifyv_password_bt, "field 'erifyvPasswordBt'", Button.class);
		view2131427619 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// The handler takes no View argument, so the clicked view p0 is dropped here.
				target.erifyvPasswordClick();
			}
		});
		target.verifyPwdTitlebar = Utils.findRequiredViewAsType(source, R.id.verify_pwd_titlebar, "field 'verifyPwdTitlebar'", TitleBar.class);
		// The EditText gets no listener; its text is read only when the button is clicked.
		target.erifyvPasswordeEt = Utils.findRequiredViewAsType(source, R.id.erifyv_passworde_et, "field 'erifyvPasswordeEt'", EditText.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.erifyvPasswordBt = null;
		target.verifyPwdTitlebar = null;
		target.erifyvPasswordeEt = null;

		view2131427619.setOnClickListener(null);
		view2131427619 = null;

		this.target = null;
	}
}

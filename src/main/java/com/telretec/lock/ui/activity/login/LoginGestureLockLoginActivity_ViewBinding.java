/*
 * Connects a LoginGestureLockLoginActivity to its layout. The constructor finds the pattern view,
 * indicator, tip text, forget-password text and TitleBar in source by id and assigns them to the
 * target. Clicks on the forget-password text go to target.forgetGesturePwd. unbind reverses this,
 * nulling every bound field and detaching the listener, so the activity must not use those fields
 * afterwards.
 */
package com.telretec.lock.ui.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;
import com.telretec.lock.widget.gesturelock.LockPatternIndicator;
import com.telretec.lock.widget.gesturelock.LockPatternView;

public class LoginGestureLockLoginActivity_ViewBinding<T extends LoginGestureLockLoginActivity> implements Unbinder {
    protected T target;

    /**
     * Keeps the forget-password view after binding so unbind can clear its click listener; it is
     * the only view here that gets a listener.
     */
    private View view2131427539;

    @UiThread
    public LoginGestureLockLoginActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.lockPatternView = Utils.findRequiredViewAsType(source, R.id.gesture_lock_login_lockpatternview, "field 'lockPatternView'", LockPatternView.class);
        target.lockPatternIndicator = Utils.findRequiredViewAsType(source, R.id.gesture_lock_login_lock_pattern_indicator, "field 'lockPatternIndicator'", LockPatternIndicator.class);
        target.messageTv = Utils.findRequiredViewAsType(source, R.id.gesture_lock_login_tip_tv, "field 'messageTv'", TextView.class);
        // findRequiredView plus castView is used instead of findRequiredViewAsType because the
        // untyped view is also needed for the listener and the field below.
        view = Utils.findRequiredView(source, R.id.gesture_lock_login_forget_pwd, "field 'gestureLockLoginForgetPwd' and method 'forgetGesturePwd'");
        target.gestureLockLoginForgetPwd = Utils.castView(view, R.id.gesture_lock_login_forget_pwd, "field 'gestureLockLoginForgetPwd'", TextView.class);
        view2131427539 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.forgetGesturePwd(p0);
            }
        });
        target.gestureLockLoginTitlebar = Utils.findRequiredViewAsType(source, R.id.gesture_lock_login_titlebar, "field 'gestureLockLoginTitlebar'", TitleBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Calling unbind twice fails here, because the first call sets target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.lockPatternView = null;
        target.lockPatternIndicator = null;
        target.messageTv = null;
        target.gestureLockLoginForgetPwd = null;
        target.gestureLockLoginTitlebar = null;

        view2131427539.setOnClickListener(null);
        view2131427539 = null;

        this.target = null;
    }
}

/*
 * Connects a LoginForgetPWDActivity to its layout. The constructor finds the button, the name
 * EditText and the TitleBar in source by id and stores them in the target's fields. Clicks on the
 * button go to target.getVertifyCode. unbind later clears those fields and the button's click
 * listener.
 */
package com.telretec.lock.ui.activity.login;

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

public class LoginForgetPWDActivity_ViewBinding<T extends LoginForgetPWDActivity> implements Unbinder {
    protected T target;

    /**
     * Keeps the button that received the click listener, so unbind can detach the listener after
     * the target fields are nulled.
     */
    private View view2131427528;

    @UiThread
    public LoginForgetPWDActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView plus castView is used instead of findRequiredViewAsType because the
        // untyped view is also needed for the listener and the field above.
        view = Utils.findRequiredView(source, R.id.get_vertify_code_btn, "field 'getVertifyCodeBtn' and method 'getVertifyCode'");
        target.getVertifyCodeBtn = Utils.castView(view, R.id.get_vertify_code_btn, "field 'getVertifyCodeBtn'", Button.class);
        view2131427528 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getVertifyCode(p0);
            }
        });
        target.forgetPwdNameEt = Utils.findRequiredViewAsType(source, R.id.forget_pwd_name_et, "field 'forgetPwdNameEt'", EditText.class);
        target.loginForgetPwdTitlebar = Utils.findRequiredViewAsType(source, R.id.login_forget_pwd_titlebar, "field 'loginForgetPwdTitlebar'", TitleBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call to unbind throws here, because the first call sets target to null at its
        // end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.getVertifyCodeBtn = null;
        target.forgetPwdNameEt = null;
        target.loginForgetPwdTitlebar = null;

        view2131427528.setOnClickListener(null);
        view2131427528 = null;

        this.target = null;
    }
}

/*
 * Connects UserCenterMessageDetailsActivity's annotated fields to the views of an inflated layout.
 * The constructor finds each view by id in source, casts it to the field's type and assigns it to
 * the target. It also gives the refuse and accept buttons click listeners that call refusedClick
 * and acceptClick. unbind clears every field and both listeners and then drops the target, so it
 * can run only once per binding.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class UserCenterMessageDetailsActivity_ViewBinding<T extends UserCenterMessageDetailsActivity> implements Unbinder {
    protected T target;

    /**
     * Held so unbind can remove the listeners; the first is the refuse button and the second is
     * the accept button.
     */
    private View view2131427612;
    private View view2131427613;

    @UiThread
    public UserCenterMessageDetailsActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.manageDetailsTimeTv = Utils.findRequiredViewAsType(source, R.id.manage_details_time_tv, "field 'manageDetailsTimeTv'", TextView.class);
        target.manageDetailsContentTv = Utils.findRequiredViewAsType(source, R.id.manage_details_content_tv, "field 'manageDetailsContentTv'", TextView.class);
        View view;
        // findRequiredView throws an exception naming the field and method when the layout lacks
        // this id, so the layout must contain every bound view.
        view = Utils.findRequiredView(source, R.id.manage_details_refused_bt, "field 'manageDetailsRefusedBt' and method 'refusedClick'");
        target.manageDetailsRefusedBt = Utils.castView(view, R.id.manage_details_refused_bt, "field 'manageDetailsRefusedBt'", Button.class);
        view2131427612 = view;
        // ButterKnife's DebouncingOnClickListener ignores a click that comes while an earlier one
        // is still being debounced, which limits rapid repeated requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.refusedClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.manage_details_accept_bt, "field 'manageDetailsAcceptBt' and method 'acceptClick'");
        target.manageDetailsAcceptBt = Utils.castView(view, R.id.manage_details_accept_bt, "field 'manageDetailsAcceptBt'", Button.class);
        view2131427613 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.acceptClick();
            }
        });
        target.manageDetailsLl = Utils.findRequiredViewAsType(source, R.id.manage_details_ll, "field 'manageDetailsLl'", LinearLayout.class);
        target.manageDetailsOverdueDescriptionTv = Utils.findRequiredViewAsType(source, R.id.manage_details_overdue_description_tv, "field 'manageDetailsOverdueDescriptionTv'", TextView.class);
        target.manageDetailsContainer = Utils.findRequiredViewAsType(source, R.id.manage_details_container, "field 'manageDetailsContainer'", LinearLayout.class);
        target.messageDetailTitlebar = Utils.findRequiredViewAsType(source, R.id.message_detail_titlebar, "field 'messageDetailTitlebar'", TitleBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target was cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.manageDetailsTimeTv = null;
        target.manageDetailsContentTv = null;
        target.manageDetailsRefusedBt = null;
        target.manageDetailsAcceptBt = null;
        target.manageDetailsLl = null;
        target.manageDetailsOverdueDescriptionTv = null;
        target.manageDetailsContainer = null;
        target.messageDetailTitlebar = null;

        // Listeners are removed before the references are dropped, so the buttons stop calling
        // into the activity.
        view2131427612.setOnClickListener(null);
        view2131427612 = null;
        view2131427613.setOnClickListener(null);
        view2131427613 = null;

        this.target = null;
    }
}

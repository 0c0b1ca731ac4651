/*
 * Connects the activity's title bar and two checkboxes to their views by id, and unbind later
 * clears them.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.TitleBar;

public class AdvanceSafetySettingActivity_ViewBinding<T extends AdvanceSafetySettingActivity> implements Unbinder {
    protected T target;

    /**
     * Each lookup uses findRequiredViewAsType, which fails when the id is missing or the view has
     * another type, and names the field in its message.
     */
    @UiThread
    public AdvanceSafetySettingActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.advanceSafetySettingTitlebar = Utils.findRequiredViewAsType(source, R.id.advance_safety_setting_titlebar, "field 'advanceSafetySettingTitlebar'", TitleBar.class);
        target.cbSafetySettingGaojiSafe = Utils.findRequiredViewAsType(source, R.id.cb_safety_setting_gaoji_safe, "field 'cbSafetySettingGaojiSafe'", CheckBox.class);
        target.cbSafetySettingTongdao = Utils.findRequiredViewAsType(source, R.id.cb_safety_setting_tongdao, "field 'cbSafetySettingTongdao'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.advanceSafetySettingTitlebar = null;
        target.cbSafetySettingGaojiSafe = null;
        target.cbSafetySettingTongdao = null;

        this.target = null;
    }
}

/*
 * Connects the advanced-settings screen's fields to the views in its layout and sends taps on six
 * of those views to the screen's handler methods. The constructor looks up each view by ID under
 * the given source view, casts it to SettingItem or TitleBar, and stores it in the target's field.
 * For clickable views it also keeps the raw view and attaches a debouncing listener that calls the
 * matching target method. unbind reverses this and may run only once per binding.
 */
package com.telretec.lock.ui.activity.lockdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telretec.lock.R;
import com.telretec.lock.widget.SettingItem;
import com.telretec.lock.widget.TitleBar;

/**
 * T is bound to AdvanceSettingActivity, so the binding can write that activity's fields and call
 * its click methods; target stays set until unbind clears it.
 */
public class AdvanceSettingActivity_ViewBinding<T extends AdvanceSettingActivity> implements Unbinder {
    protected T target;

    /**
     * Each *View field keeps a view that got a click listener, so unbind can detach it later;
     * views bound without a listener have no such field.
     */
    private View chooseLanguageView;

    private View chooseVolumeView;

    private View safetySettingBtnView;

    private View lockPermissionManageView;

    private View advanceSettingFirmwareVersionView;

    private View deleteAdminView;

    /**
     * Must run on the UI thread. Each required lookup throws if the ID is absent from the source
     * tree, and its description string becomes part of that error message.
     */
    @UiThread
    public AdvanceSettingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the handler method, so a missing view is
        // reported against both uses.
        view = Utils.findRequiredView(source, R.id.choose_language, "field 'chooseLanguage' and method 'chooseLanguage'");
        target.chooseLanguage = Utils.castView(view, R.id.choose_language, "field 'chooseLanguage'", SettingItem.class);
        chooseLanguageView = view;
        // DebouncingOnClickListener ignores a quick repeat tap, so a burst of taps normally
        // reaches target.chooseLanguage only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.chooseLanguage(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.choose_volume, "field 'chooseVolume' and method 'chooseVolume'");
        target.chooseVolume = Utils.castView(view, R.id.choose_volume, "field 'chooseVolume'", SettingItem.class);
        chooseVolumeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.chooseVolume(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.safety_setting_btn, "field 'safetySettingBtn' and method 'safetySettingClick'");
        target.safetySettingBtn = Utils.castView(view, R.id.safety_setting_btn, "field 'safetySettingBtn'", SettingItem.class);
        safetySettingBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.safetySettingClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.lock_permission_manage, "field 'lockPermissionManage' and method 'lockPermissionManage'");
        target.lockPermissionManage = Utils.castView(view, R.id.lock_permission_manage, "field 'lockPermissionManage'", SettingItem.class);
        lockPermissionManageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.lockPermissionManage(clickedView);
            }
        });
        // The title bar, lock type and serial number views take no clicks, so they are found and
        // cast in one call and no raw view is kept for them.
        target.advanceSettingTitlebar = Utils.findRequiredViewAsType(source, R.id.advance_setting_titlebar, "field 'advanceSettingTitlebar'", TitleBar.class);
        target.advanceSettingLockType = Utils.findRequiredViewAsType(source, R.id.advance_setting_lock_type, "field 'advanceSettingLockType'", SettingItem.class);
        target.advanceSettingLockSerialNumber = Utils.findRequiredViewAsType(source, R.id.advance_setting_lock_serial_number, "field 'advanceSettingLockSerialNumber'", SettingItem.class);
        view = Utils.findRequiredView(source, R.id.advance_setting_firmware_version, "field 'advanceSettingFirmwareVersion' and method 'firmwareVersion'");
        target.advanceSettingFirmwareVersion = Utils.castView(view, R.id.advance_setting_firmware_version, "field 'advanceSettingFirmwareVersion'", SettingItem.class);
        advanceSettingFirmwareVersionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.firmwareVersion(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.delete_admin, "field 'deleteAdmin' and method 'deleteAdmin'");
        target.deleteAdmin = Utils.castView(view, R.id.delete_admin, "field 'deleteAdmin'", SettingItem.class);
        deleteAdminView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.deleteAdmin(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of running the cleanup
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The activity's view fields are nulled so it no longer holds the layout's views after
        // unbinding.
        target.chooseLanguage = null;
        target.chooseVolume = null;
        target.safetySettingBtn = null;
        target.lockPermissionManage = null;
        target.advanceSettingTitlebar = null;
        target.advanceSettingLockType = null;
        target.advanceSettingLockSerialNumber = null;
        target.advanceSettingFirmwareVersion = null;
        target.deleteAdmin = null;

        // Listeners are removed before the references are dropped, because each anonymous listener
        // captures target and would otherwise keep it reachable through the view.
        chooseLanguageView.setOnClickListener(null);
        chooseLanguageView = null;
        chooseVolumeView.setOnClickListener(null);
        chooseVolumeView = null;
        safetySettingBtnView.setOnClickListener(null);
        safetySettingBtnView = null;
        lockPermissionManageView.setOnClickListener(null);
        lockPermissionManageView = null;
        advanceSettingFirmwareVersionView.setOnClickListener(null);
        advanceSettingFirmwareVersionView = null;
        deleteAdminView.setOnClickListener(null);
        deleteAdminView = null;

        // Cleared last; this null is what the check at the top of unbind reads on any later call.
        this.target = null;
    }
}

/*
 * Collects the light-status-bar choice through a builder and applies it to the activity's decor
 * view in process(). Nothing changes on screen until process() is called.
 */
package com.telretec.lock.utils;

import android.app.Activity;
import android.view.View;

/**
 * 状态栏设置：StatusBarUtil.from(activity).setLightStatusBar(true).process()
 */
public class StatusBarUtil {

    private final Activity activity;
    /**
     * This defaults to false, so calling process() without setLightStatusBar clears the flag.
     */
    private boolean lightStatusBar;

    private StatusBarUtil(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarUtil from(Activity activity) {
        return new StatusBarUtil(activity);
    }

    /**
     * 浅色状态栏（深色图标和文字）
     */
    public StatusBarUtil setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
        return this;
    }

    public void process() {
        View decorView = activity.getWindow().getDecorView();
        // Starting from the current flags means only the light-status-bar bit changes; the flag
        // takes effect from API 23.
        int flags = decorView.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}

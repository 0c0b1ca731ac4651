/*
 * Sets the activity window's status bar colour and flags directly. Each method works on its own
 * and adds flags without clearing others, except for FLAG_TRANSLUCENT_STATUS.
 */
package com.telretec.lock.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏
 */
public class SystemBarHelper {

    /**
     * 内容延伸到状态栏下，状态栏透明，再叠加 alpha（0-1）的黑色
     */
    public static void immersiveStatusBar(Activity activity, float alpha) {
        Window window = activity.getWindow();
        // The translucent flag must be off and the bar-background flag on, or setStatusBarColor
        // has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // An alpha of 0.2 gives (int) 51 as the colour's alpha, a faint black over the content
        // drawn behind the bar.
        window.setStatusBarColor(Color.argb((int) (alpha * 255), 0, 0, 0));
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 状态栏着色为 color，再叠加 alpha（0-1）的黑色
     */
    public static void tintStatusBar(Activity activity, int color, float alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Each channel is scaled by 1 - alpha, so colour 0xFF3366 with alpha 0.2 becomes rgb(204,
        // 40, 81); the colour's own alpha is dropped.
        float keep = 1 - alpha;
        window.setStatusBarColor(Color.rgb((int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
    }

    /**
     * 状态栏深色图标和文字（用于浅色状态栏）
     */
    public static void setStatusBarDarkMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // This only adds the flag; nothing in this class clears it again.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}

/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.telretec.lock.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenSizeUtils {

    private final int screenWidth;

    private ScreenSizeUtils(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is read once here, so a later rotation is not reflected in this instance.
        screenWidth = dm.widthPixels;
    }

    public static ScreenSizeUtils getInstance(Context context) {
        // Each call builds a new instance, so the width is current as of that call.
        return new ScreenSizeUtils(context);
    }

    /**
     * 屏幕宽度（像素）
     */
    public int getScreenWidth() {
        return screenWidth;
    }
}

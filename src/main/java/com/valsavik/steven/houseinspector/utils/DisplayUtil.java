/*
 * Reads the screen size, touch slop and density from a static context set elsewhere; each getter
 * queries fresh values instead of caching them.
 */
package com.valsavik.steven.houseinspector.utils;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * 屏幕尺寸与 dp 换算，都从 sContext 读取。UtilDisplay 用同一换算。
 */
public class DisplayUtil {
    public static Context sContext;
    /**
     * These fields are not written by this class's methods.
     */
    public static int sScreenWidth;
    public static int sScreenHeight;
    public static int sTouchSlop;

    public static int getScreenWidth() {
        return sContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return sContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getTouchSlop() {
        return ViewConfiguration.get(sContext).getScaledTouchSlop();
    }

    public static float dpToPx(float dp) {
        return dpToPx(sContext, dp);
    }

    /**
     * This overload is package-private so that UtilDisplay can pass its own context.
     */
    static float dpToPx(Context context, float dp) {
        // For example, 16dp at density 2.0 gives 32.0 px; the result is not rounded here.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

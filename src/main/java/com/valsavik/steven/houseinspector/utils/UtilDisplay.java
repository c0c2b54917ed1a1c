/*
 * Stores the screen size in static fields and converts dip to whole pixels.
 */
package com.valsavik.steven.houseinspector.utils;

import android.content.Context;

/**
 * 屏幕宽高（MyApplication.getScreenSize 写入）和 dip 转 px，换算交给 DisplayUtil。
 */
public class UtilDisplay {
    public static int screenWidth;
    public static int screenHeight;

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 1.5dp at density 1.5 is 2.25, which becomes 2.
        return Math.round(DisplayUtil.dpToPx(context, dp));
    }
}

/*
 * Shows a short toast from anywhere through a static context, so no Activity has to be at hand.
 */
package com.valsavik.steven.houseinspector.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示。sContext 由 MyApplication 设为应用 Context。
 */
public class ToastUtil {
    public static Context sContext;

    public static void showShort(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
    }
}

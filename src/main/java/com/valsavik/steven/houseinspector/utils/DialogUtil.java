/*
 * Keeps a single progress dialog in a static field so that any screen can show or hide it. It also
 * builds a one-shot confirm dialog with two buttons.
 */
package com.valsavik.steven.houseinspector.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valsavik.steven.houseinspector.views.DialogProcess;

/**
 * 全局唯一的进度框（DialogProcess）和确认对话框。
 */
public class DialogUtil {
    private static DialogProcess sProgressDialog;

    public static void showProgressDialog(Context context, String message) {
        // Any earlier dialog is dismissed first, so at most one is tracked; otherwise the old one
        // would stay on screen with no reference left to hide it.
        hideProgressDialog();
        sProgressDialog = new DialogProcess(context, message);
        sProgressDialog.show();
    }

    //没有显示中的进度框时什么也不做
    public static void hideProgressDialog() {
        if (sProgressDialog != null) {
            // Guards against a dialog that was already dismissed elsewhere.
            if (sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
            }
            // Clearing the field makes a second hide call do nothing.
            sProgressDialog = null;
        }
    }

    //确认对话框：确定执行 positive，取消执行 negative
    public static void showPNDialog(Context context, String message, DialogInterface.OnClickListener positive,
                                    DialogInterface.OnClickListener negative) {
        // A null listener still shows its button, and pressing it just closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", positive)
                .setNegativeButton("取消", negative)
                .show();
    }
}

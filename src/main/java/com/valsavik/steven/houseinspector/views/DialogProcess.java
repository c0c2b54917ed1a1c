/*
 * Builds its whole content in code: a LinearLayout, horizontal by default, holds a spinning
 * ProgressBar and a TextView with the message. Both are padded by 16dp converted to pixels. The
 * no-title feature is requested before setContentView, as Dialog requires.
 */
package com.valsavik.steven.houseinspector.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 模态进度框：转圈加一行文字，不可取消，由调用者 dismiss。DialogUtil 的进度框也是它。
 */
public class DialogProcess extends Dialog {

    public DialogProcess(Context context) {
        this(context, "请稍候...");
    }

    public DialogProcess(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels, for example 48px at density 3.0; the same value pads the layout and
        // separates the text from the spinner.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        setCancelable(false);
    }
}

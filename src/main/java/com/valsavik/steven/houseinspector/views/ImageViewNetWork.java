/*
 * A Volley NetworkImageView that sets its own layout size from a width and a height-to-width scale
 * supplied by the caller. Callers set the width and the scale, then call init, which invalidates
 * the view and writes the new size. Nothing resizes on its own.
 */
package com.valsavik.steven.houseinspector.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

public class ImageViewNetWork extends NetworkImageView {

    private boolean ready;
    private boolean setupPending;
    private double scale = 1;
    /**
     * This is read while the field initializers run, before any layout pass, so it stays 0 until
     * setWidth supplies a value.
     */
    private int width = getWidth();

    public ImageViewNetWork(Context context) {
        super(context);
        initView();
    }

    public ImageViewNetWork(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImageViewNetWork(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    private void initView() {
        ready = true;
        if (setupPending) {
            setup();
            setupPending = false;
        }
    }

    /**
     * Height is width times scale, truncated toward zero: a width of 300 and a scale of 0.75 give
     * 225. Layout params must already exist, so the view has to be inflated or added to a parent
     * first.
     */
    private void reSize() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = (int) (width * scale);
        lp.width = width;
        setLayoutParams(lp);
    }

    private void setup() {
        if (!ready) {
            setupPending = true;
            return;
        }
        invalidate();
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void init() {
        setup();
        reSize();
    }
}

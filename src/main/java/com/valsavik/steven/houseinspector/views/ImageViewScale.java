/*
 * A Volley NetworkImageView that keeps the last bitmap it was given and resizes its layout params
 * to width by width times scale. Each setImageBitmap stores the bitmap, invalidates the view and
 * reapplies the size, so width and scale should be set before images arrive.
 */
package com.valsavik.steven.houseinspector.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

public class ImageViewScale extends NetworkImageView {

    private Bitmap bitmap;
    private boolean ready;
    private boolean setupPending;
    private double scale = 1;
    private int width = getWidth();

    public ImageViewScale(Context context) {
        super(context);
        initView();
    }

    public ImageViewScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImageViewScale(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        ready = true;
        if (setupPending) {
            setup();
            setupPending = false;
        }
    }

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
        // Without a bitmap there is nothing to redraw, so only the invalidate is skipped. reSize
        // still runs afterward in both init and setImageBitmap.
        if (bitmap == null) {
            return;
        }
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The bitmap is stored before setup so that setup's null check sees the new one. A null bm
        // skips the invalidate but still resizes.
        bitmap = bm;
        setup();
        reSize();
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

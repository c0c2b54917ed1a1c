/*
 * Volley network image drawn inside a circle. onDraw clips the canvas with the shared clipCircle
 * helper before the normal drawing runs, so the loaded bitmap paints only inside that circle.
 */
package com.valsavik.steven.houseinspector.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.valsavik.steven.houseinspector.widget.CircleImageView;

/**
 * 圆形显示的 Volley NetworkImageView，圆形裁剪与 CircleImageView 共用。
 */
public class CircleNetworkImage extends NetworkImageView {

    public CircleNetworkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CircleImageView.clipCircle(this, canvas);
        super.onDraw(canvas);
    }
}

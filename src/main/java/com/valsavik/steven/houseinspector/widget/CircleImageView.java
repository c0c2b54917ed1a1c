/*
 * ImageView whose drawing is clipped to the circle that clipCircle computes from the view's own
 * size.
 */
package com.valsavik.steven.houseinspector.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 圆形显示的 ImageView（头像）。views.CircleNetworkImage 也用 clipCircle 画成圆形。
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping before super.onDraw restricts the drawable's pixels to the circle.
        clipCircle(this, canvas);
        super.onDraw(canvas);
    }

    // 把画布裁成 view 中心的内切圆
    public static void clipCircle(View view, Canvas canvas) {
        Path path = new Path();
        // Example: a 200x120 view gets centre (100, 60) and radius 60, so the longer side is
        // trimmed.
        path.addCircle(view.getWidth() / 2f, view.getHeight() / 2f, Math.min(view.getWidth(), view.getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(path);
    }
}

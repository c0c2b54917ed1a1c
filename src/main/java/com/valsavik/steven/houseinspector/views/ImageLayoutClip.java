/*
 * Crop screen in which one ImageView with MATRIX scale type fills the layout, and the shared
 * mMatrix is the only record of the image's pan and zoom. Loading a path decodes the bitmap, and
 * fit() scales it to cover the square box. Drags translate the matrix and pinches scale it, and
 * dispatchDraw dims everything outside the box after the children have drawn. clip() and
 * drawLine() both rely on the same matrix, so strokes drawn into the bitmap show up in the cropped
 * result.
 */
package com.valsavik.steven.houseinspector.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valsavik.steven.houseinspector.utils.ImageUtil;

/**
 * 裁剪图片的布局：显示 setmZoomImageView 给出路径的图片，单指拖动、双指缩放；
 * 中间正方形框（四周各留 20dp）外面变暗，clip() 返回框内的图像。
 */
public class ImageLayoutClip extends FrameLayout {

    private final ImageView mZoomImageView;
    /**
     * Maps bitmap pixels to view coordinates. Each gesture post-multiplies it and pushes it to the
     * ImageView again, and drawLine inverts it.
     */
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final Paint mPaint = new Paint();
    private final int mMargin;
    private Bitmap mBitmap;
    private float mLastX, mLastY;

    public ImageLayoutClip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMargin = (int) (20 * getResources().getDisplayMetrics().density);
        mZoomImageView = new ImageView(context);
        mZoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling around the pinch focus keeps the point between the fingers fixed on
                // screen while the image grows or shrinks.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                mZoomImageView.setImageMatrix(mMatrix);
                return true;
            }
        });
        setWillNotDraw(false);
    }

    public void setmZoomImageView(String path) {
        int size = getResources().getDisplayMetrics().widthPixels;
        // The screen width is used as both target sides, so a large photo is sampled down. If the
        // view has no size yet, fit() returns early and onSizeChanged applies it later.
        mBitmap = ImageUtil.decodeSampledBitmapByPath(path, size, size);
        mZoomImageView.setImageBitmap(mBitmap);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    // 框的边长：较短边减去两侧留白
    private int side() {
        // Kept at least 1 so createBitmap in clip() never gets a zero or negative size when the
        // view is not laid out yet. Example: a 1080x1920 view at density 3 has a margin of 60 and
        // a side of 960.
        return Math.max(1, Math.min(getWidth(), getHeight()) - 2 * mMargin);
    }

    // 初始把图片缩放到正好盖满裁剪框，并居中
    private void fit() {
        if (mBitmap == null || getWidth() == 0) return;
        // The larger ratio makes the shorter image side equal the box, so the box is always
        // covered. A 1000x500 bitmap with side 960 gets max(0.96, 1.92) = 1.92 and becomes
        // 1920x960.
        float scale = Math.max((float) side() / mBitmap.getWidth(), (float) side() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Centres the scaled image in the view. For that example in a 1080x1920 view the offset is
        // (-420, 480).
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
        mZoomImageView.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Pans only with one finger and while no pinch is in progress. The delta is measured from
        // the position stored at the end of the previous event, including ACTION_DOWN.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            mZoomImageView.setImageMatrix(mMatrix);
        }
        // 手指数变化时以剩下的第一根手指为基准，避免图片跳动
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        mLastX = event.getX(index);
        mLastY = event.getY(index);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // In the 1080x1920 example the box spans x 60..1020 and y 480..1440.
        int left = (getWidth() - side()) / 2, top = (getHeight() - side()) / 2;
        canvas.save();
        // DIFFERENCE limits the fill to the area outside the box, so the translucent black (alpha
        // 0x99) dims only the surroundings. restore then removes the clip so the white border can
        // be drawn on the box edge.
        canvas.clipRect(left, top, left + side(), top + side(), Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xffffffff);
        mPaint.setStrokeWidth(2);
        canvas.drawRect(left, top, left + side(), top + side(), mPaint);
    }

    // 在图片上画一笔：视图坐标换回图片坐标，画进图片本身，clip() 就带上它
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        if (!mBitmap.isMutable()) {
            // A Canvas can only draw into a mutable bitmap, so a mutable ARGB_8888 copy replaces
            // the decoded bitmap and is handed to the ImageView.
            mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mZoomImageView.setImageBitmap(mBitmap);
        }
        Matrix inverse = new Matrix();
        // The inverse maps view-space points back to bitmap pixels, so the stroke stays fixed to
        // the image under any later pan or zoom.
        mMatrix.invert(inverse);
        float[] points = {startX, startY, stopX, stopY};
        inverse.mapPoints(points);
        new Canvas(mBitmap).drawLine(points[0], points[1], points[2], points[3], paint);
        mZoomImageView.invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Bitmap clip() {
        // The output is side x side pixels at view scale, not at the bitmap's own resolution.
        Bitmap bitmap = Bitmap.createBitmap(side(), side(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the box's top-left corner puts the box at the new bitmap's origin. Drawing
        // only the ImageView, not this layout, keeps the dim overlay and the border out of the
        // result.
        canvas.translate(-(getWidth() - side()) / 2f, -(getHeight() - side()) / 2f);
        mZoomImageView.draw(canvas);
        return bitmap;
    }
}

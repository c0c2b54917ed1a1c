/*
 * Lets the user lay a line of text over the photo file named by the "path" extra and write the
 * result back to that file. After the first layout pass, the photo is read, turned upright from
 * its EXIF orientation and centre-cropped onto a bitmap the size of the image view. The canvas
 * behind that bitmap is kept in a field. Tapping the text opens ActivityInWord, and the text it
 * returns under "content" is shown. A drag anywhere on the root layout moves the text inside the
 * screen bounds. The confirm button draws the text view onto the shared canvas at its current
 * place, saves the bitmap to path and returns RESULT_OK, so the canvas must already exist when it
 * is tapped.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.utils.FileUtil;
import com.valsavik.steven.houseinspector.utils.Methord;

import java.io.IOException;

public class ActivityAddWord extends Activity implements View.OnClickListener, View.OnTouchListener
{
    private ImageView ivBack, ivBlack, ivWhite, ivContent, ivCancel, ivOk;
    private TextView tvContent;
    private String path;
    private RelativeLayout relativeLayout;
    /**
     * Raw screen coordinates of the previous touch event, so each move can be turned into a delta.
     */
    int lastX, lastY;
    /**
     * Drag bounds set in initData; the height is the display height less 50 pixels.
     */
    int screenWidth, screenHeight;
    /**
     * Request code for ActivityInWord, checked in onActivityResult.
     */
    private final int to_in_word = 101;
    /**
     * bitmap is the upright source photo; alterBitmap is the view-sized bitmap that canvas draws
     * into, and it is what gets saved.
     */
    private Bitmap bitmap, alterBitmap;
    private Canvas canvas;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(Build.VERSION.SDK_INT >= 19)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_add_word);
        // Views are looked up before initData and initEvent use them.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.iv_activity_add_word_back:
                finish();
                break;
            case R.id.tv_activity_add_word_content:
                Intent intent = new Intent(this, ActivityInWord.class);
                startActivityForResult(intent, to_in_word);
                break;
            case R.id.iv_activity_add_word_cha:
                finish();
                break;
            case R.id.iv_activity_add_word_black:
                ivBlack.setImageDrawable(getResources().getDrawable(R.drawable.black_g));
                ivWhite.setImageDrawable(getResources().getDrawable(R.drawable.white));
                tvContent.setTextColor(getResources().getColor(android.R.color.black));
                tvContent.setBackground(getResources().getDrawable(R.drawable.kuang_black_add_word));
                break;
            case R.id.iv_activity_add_word_white:
                ivBlack.setImageDrawable(getResources().getDrawable(R.drawable.black));
                ivWhite.setImageDrawable(getResources().getDrawable(R.drawable.white_g));
                tvContent.setTextColor(getResources().getColor(android.R.color.white));
                tvContent.setBackground(getResources().getDrawable(R.drawable.kuang_white_add_word));
                break;
            case R.id.iv_activity_add_word_gou:
                // Enabling the cache lets getDrawingCache hand back a bitmap of the text view as
                // it looks now, with its chosen colour and frame.
                tvContent.setDrawingCacheEnabled(true);

                Bitmap bitmapTV = tvContent.getDrawingCache();
                // Draws onto the same canvas that holds the cropped photo, at the text view's
                // position in its parent, so alterBitmap becomes photo plus text.
                canvas.drawBitmap(bitmapTV, tvContent.getX(), tvContent.getY(), null);
                // The input file is overwritten, so the caller finds the edited image at the same
                // path it passed in.
                FileUtil.saveBitmap2File(alterBitmap, path);

                Intent intent1 = new Intent();
                setResult(RESULT_OK, intent1);
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Touches are ignored until the text view has been found.
        if(tvContent != null)
        {
            int action = motionEvent.getAction();
            switch(action)
            {
                case MotionEvent.ACTION_DOWN:
                    // Only the starting point is recorded on ACTION_DOWN; nothing moves yet.
                    lastX = (int) motionEvent.getRawX();
                    lastY = (int) motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is measured from the previous event. For example, a finger moving
                    // from raw x 300 to 312 gives dx 12, and all four edges shift by 12.
                    int dx = (int) motionEvent.getRawX() - lastX;
                    int dy = (int) motionEvent.getRawY() - lastY;

                    int left = tvContent.getLeft() + dx;
                    int top = tvContent.getTop() + dy;
                    int right = tvContent.getRight() + dx;
                    int bottom = tvContent.getBottom() + dy;

                    // Each edge is clamped in turn, and the opposite edge is moved to keep the
                    // size. For example, with a width of 200 and screenWidth 1080, a right edge of
                    // 1150 becomes 1080 and the left edge becomes 880.
                    if(left < 0)
                    {
                        left = 0;
                        right = left + tvContent.getWidth();
                    }

                    if(right > screenWidth)
                    {
                        right = screenWidth;
                        left = right - tvContent.getWidth();
                    }

                    if(top < 0)
                    {
                        top = 0;
                        bottom = top + tvContent.getHeight();
                    }

                    if(bottom > screenHeight)
                    {
                        bottom = screenHeight;
                        top = bottom - tvContent.getHeight();
                    }

                    // layout() places the view at once; the layout params keep the place when the
                    // parent lays it out again, e.g. after the text changes.
                    tvContent.layout(left, top, right, bottom);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = left;
                    params.topMargin = top;
                    tvContent.setLayoutParams(params);

                    // The reference point is reset after every move; otherwise the next delta
                    // would be counted from the drag start and the text would run ahead of the
                    // finger.
                    lastX = (int) motionEvent.getRawX();
                    lastY = (int) motionEvent.getRawY();
                    break;
            }
        }
        // Returning true consumes ACTION_DOWN, which is needed for the later ACTION_MOVE events of
        // the gesture to reach this listener.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Applies only to ActivityInWord coming back with RESULT_OK; a cancelled entry leaves the
        // current text as it is.
        if(requestCode == to_in_word && resultCode == RESULT_OK)
        {
            String content = data.getStringExtra("content");
            tvContent.setText(content);
        }
    }

    private void initView()
    {
        ivBack = findViewById(R.id.iv_activity_add_word_back);
        ivBlack = findViewById(R.id.iv_activity_add_word_black);
        ivWhite = findViewById(R.id.iv_activity_add_word_white);
        ivCancel = findViewById(R.id.iv_activity_add_word_cha);
        ivOk = findViewById(R.id.iv_activity_add_word_gou);
        tvContent = findViewById(R.id.tv_activity_add_word_content);
        ivContent = findViewById(R.id.iv_activity_add_word_content);
        relativeLayout = findViewById(R.id.rl_activity_add_word);
    }

    private void initData()
    {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Both bounds come from the full display metrics, not from the root layout's size.
        screenHeight = dm.heightPixels - 50;
        path = getIntent().getStringExtra("path");
        // Runs after a layout pass, when ivContent has its real width and height;
        // Bitmap.createBitmap throws on a zero size, so this cannot run in onCreate.
        ivContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The EXIF angle is read from the file itself, because the bitmap decoded by
                // Methord.setImageScale does not carry it.
                int orientation = readPictureDegree(path);
                bitmap = Methord.setImageScale(path);
                bitmap = rotatingImageView(orientation, bitmap);
                // The target bitmap is exactly the view's size and uses the source photo's pixel
                // config.
                alterBitmap = Bitmap.createBitmap(ivContent.getWidth(), ivContent.getHeight(), bitmap.getConfig());
                canvas = new Canvas(alterBitmap);

                // The offsets are computed in int before widening to float. For example, a
                // 1201-pixel-wide bitmap in a 1000-pixel view gives x = 100.
                float x = (bitmap.getWidth() - ivContent.getWidth()) / 2;
                float y = (bitmap.getHeight() - ivContent.getHeight()) / 2;

                // Drawing at the negative offset centres the photo. With x = 100, the photo's
                // first 100 columns fall left of the canvas and the rest is cut at the right edge;
                // a photo smaller than the view gives a negative offset and sits inside it.
                canvas.drawBitmap(bitmap, -x, -y, null);

                ivContent.setImageBitmap(alterBitmap);
            }
        });
    }

    private void initEvent()
    {
        // Both the back icon and the cancel icon just close the screen; the root layout's touch
        // listener drives the drag.
        ivBack.setOnClickListener(this);
        ivBlack.setOnClickListener(this);
        ivWhite.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        ivOk.setOnClickListener(this);
        tvContent.setOnClickListener(this);
        relativeLayout.setOnTouchListener(this);
    }

    /**
     * Rotates with a matrix around the origin; createBitmap shifts the result into view, so for 90
     * or 270 degrees the width and height swap. Passing true filters the pixels, and an angle of 0
     * gives an unrotated copy.
     */
    public static Bitmap rotatingImageView(int angle, Bitmap bitmap)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Maps the EXIF orientation tag to degrees clockwise. Normal, mirrored and missing
     * orientations all give 0, and so does a file that cannot be read, after its stack trace is
     * printed.
     */
    public static int readPictureDegree(String path)
    {
        int degree = 0;
        try
        {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        catch(IOException e){e.printStackTrace();}
        return degree;
    }
}

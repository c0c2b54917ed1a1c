/*
 * Keeps the photo being edited in an ImageLayoutClip view and tracks its file in path, which can
 * change while the screen is open. A camera retake writes to a temporary file and, on success,
 * path switches to that file. Later saves and text edits then use the new file. Finger movement on
 * the clip view draws line segments with a shared Paint whose colour the three colour buttons set.
 * The text button and the camera both reload the clip view from path when they return with
 * RESULT_OK.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.utils.FileUtil;
import com.valsavik.steven.houseinspector.utils.Variable;
import com.valsavik.steven.houseinspector.views.ImageLayoutClip;

import java.io.File;
import java.io.IOException;

/**
 * Edits the photo passed as "path" in the clip view. The user can retake it with the camera, add
 * text through ActivityAddWord, or paint on it in a chosen colour. Save stores
 * imageLayoutClip.clip() in Variable.cache, keyed by path.
 */
public class ActivityEditImage extends Activity implements View.OnClickListener, View.OnTouchListener
{
    private ImageView ivBack, ivRetake, ivRed, ivYellow, ivGreen, ivImage;
    private TextView tvCancel, tvSave, tvWord;
    private File mTmpFile;
    private Paint paint;
    private ImageLayoutClip imageLayoutClip;
    /**
     * Index of the chosen paint colour: 0 red, 1 yellow, 2 green, kept in step with paint's colour
     * by the colour buttons.
     */
    private int color = 0;
    /**
     * downX and downY hold the previous touch point on the clip view and upX and upY the current
     * one; each painted segment runs between them.
     */
    private float downX = 0f, downY = 0f, upX = 0f, upY = 0f;
    private Bitmap bitmap, alterBitmap;
    private Canvas canvas;
    /**
     * Replaced in initDate by the "path" extra, and again by the temporary file's path after a
     * successful retake.
     */
    private String path = "";
    private boolean isFirst = true;
    private TextView textView = null;
    /**
     * Request code for ActivityAddWord; the camera is started with request code 1.
     */
    private final int to_add_word = 101;
    private RelativeLayout relativeLayout;
    /**
     * Raw screen coordinates of the previous touch, used only by the text drag branch of onTouch.
     */
    int lastX, lastY;
    int screenWidth, screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(Build.VERSION.SDK_INT >= 19)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_edit_image);
        initView();
        initDate();
        initEvent();
        // The drag bounds are read after the views are set up; the height is reduced by 50 pixels,
        // as in ActivityAddWord.
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels - 50;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.iv_activity_edit_image_back:
            case R.id.tv_activity_edit_image_cancel:
                finish();
                finish();
                break;
            case R.id.iv_activity_edit_image_retake:
                final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no app can handle the capture intent; a short
                // toast is shown in that case.
                if(cameraIntent.resolveActivity(getPackageManager()) != null)
                {
                    mTmpFile = FileUtil.createTmpFile(this);
                    // EXTRA_OUTPUT asks the camera app to write the full-size photo into the
                    // temporary file rather than return a thumbnail.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                    startActivityForResult(cameraIntent, 1);
                }
                else
                {
                    Toast.makeText(this, "没有系统相机", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_activity_edit_image_save:
                // The clipped bitmap is cached in memory under the current path, and the same path
                // goes back to the caller so it can look the bitmap up.
                Variable.cache.put(path, imageLayoutClip.clip());
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_activity_edit_image_red:
                // Each colour button shows its own icon as selected, resets the other two, and
                // sets both the colour index and the paint colour.
                color = 0;
                ivRed.setImageDrawable(getResources().getDrawable(R.drawable.red_w));
                ivYellow.setImageDrawable(getResources().getDrawable(R.drawable.yellow));
                ivGreen.setImageDrawable(getResources().getDrawable(R.drawable.green));
                paint.setColor(Color.RED);
                break;
            case R.id.iv_activity_edit_image_yellow:
                ivRed.setImageDrawable(getResources().getDrawable(R.drawable.red));
                ivYellow.setImageDrawable(getResources().getDrawable(R.drawable.yellow_w));
                ivGreen.setImageDrawable(getResources().getDrawable(R.drawable.green));
                color = 1;
                paint.setColor(Color.YELLOW);
                break;
            case R.id.iv_activity_edit_image_green:
                ivRed.setImageDrawable(getResources().getDrawable(R.drawable.red));
                ivYellow.setImageDrawable(getResources().getDrawable(R.drawable.yellow));
                ivGreen.setImageDrawable(getResources().getDrawable(R.drawable.green_w));
                color = 2;
                paint.setColor(Color.GREEN);
                break;
            case R.id.tv_activity_edit_image_word:
                Intent intent1 = new Intent(this, ActivityAddWord.class);
                // ActivityAddWord overwrites the file at path, so on return the clip view reloads
                // from the same path. The painted image is written there first so the paint stays.
                FileUtil.saveBitmap2File(imageLayoutClip.getBitmap(), path);
                intent1.putExtra("path", path);
                startActivityForResult(intent1, to_add_word);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // On a successful capture the clip view shows the new file. On any other result the
        // temporary file is deleted so no unused file is left behind.
        if(requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                if(mTmpFile != null)
                {
                    // From here on path names the camera file, so Save and the text button act on
                    // it and not on the photo that was passed in.
                    path = mTmpFile.getAbsolutePath();
                    imageLayoutClip.setmZoomImageView(path);
                }
            }
            else
            {
                if(mTmpFile != null && mTmpFile.exists())
                {
                    mTmpFile.delete();
                }
            }
        }
        else if(requestCode == to_add_word && resultCode == RESULT_OK)
        {
            // Reloads from the same path because ActivityAddWord wrote its result into that file.
            imageLayoutClip.setmZoomImageView(path);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Same drag logic as in ActivityAddWord once textView is set. Without it the finger paints
        // on the photo with the chosen colour.
        if(textView != null)
        {
            int action = motionEvent.getAction();
            switch(action)
            {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) motionEvent.getRawX();
                    lastY = (int) motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) motionEvent.getRawX() - lastX;
                    int dy = (int) motionEvent.getRawY() - lastY;

                    int left = textView.getLeft() + dx;
                    int top = textView.getTop() + dy;
                    int right = textView.getRight() + dx;
                    int bottom = textView.getBottom() + dy;

                    if(left < 0)
                    {
                        left = 0;
                        right = left + textView.getWidth();
                    }

                    if(right > screenWidth)
                    {
                        right = screenWidth;
                        left = right - textView.getWidth();
                    }

                    if(top < 0)
                    {
                        top = 0;
                        bottom = top + textView.getHeight();
                    }

                    if(bottom > screenHeight)
                    {
                        bottom = screenHeight;
                        top = bottom - textView.getHeight();
                    }

                    textView.layout(left, top, right, bottom);

                    lastX = (int) motionEvent.getRawX();
                    lastY = (int) motionEvent.getRawY();
                    break;
            }
        }
        else
        {
            // getX and getY are relative to the clip view, which owns this listener, so the points
            // match its drawing surface.
            upX = motionEvent.getX();
            upY = motionEvent.getY();
            // Only ACTION_MOVE draws. ACTION_DOWN just moves the previous point, so a new stroke
            // does not join the end of the last one. For example, DOWN at (10,10) then MOVE to
            // (15,12) draws from (10,10) to (15,12).
            if(motionEvent.getAction() == MotionEvent.ACTION_MOVE)
            {
                imageLayoutClip.drawLine(downX, downY, upX, upY, paint);
            }
            // The current point becomes the start of the next segment, so a stroke is a chain of
            // short lines.
            downX = upX;
            downY = upY;
        }
        return true;
    }

    private void initView()
    {
        ivBack = findViewById(R.id.iv_activity_edit_image_back);
        tvCancel = findViewById(R.id.tv_activity_edit_image_cancel);
        tvSave = findViewById(R.id.tv_activity_edit_image_save);
        ivRetake = findViewById(R.id.iv_activity_edit_image_retake);
        ivRed = findViewById(R.id.iv_activity_edit_image_red);
        ivYellow = findViewById(R.id.iv_activity_edit_image_yellow);
        ivGreen = findViewById(R.id.iv_activity_edit_image_green);
        relativeLayout = findViewById(R.id.rl_activity_edit_image);
        imageLayoutClip = findViewById(R.id.cil_activity_edit_image);
        tvWord = findViewById(R.id.tv_activity_edit_image_word);
    }

    private void initDate()
    {
        paint = new Paint();
        // Red with a 5-pixel stroke, matching the default colour index 0.
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        path = getIntent().getStringExtra("path");
        // The clip view loads the photo straight from the path given by the caller.
        imageLayoutClip.setmZoomImageView(path);
    }

    private void initEvent()
    {
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        ivRetake.setOnClickListener(this);
        ivRed.setOnClickListener(this);
        ivYellow.setOnClickListener(this);
        ivGreen.setOnClickListener(this);
        tvWord.setOnClickListener(this);
        // The touch listener sits on the clip view itself, so painting only happens inside it.
        imageLayoutClip.setOnTouchListener(this);
    }

    /**
     * Same rotation helper as in ActivityAddWord.
     */
    public static Bitmap rotatingImageView(int angle, Bitmap bitmap)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Same EXIF to degrees mapping as in ActivityAddWord: 90, 180 or 270, otherwise 0.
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

    /**
     * Draws secondBitmap onto the shared canvas at the text view's position in its parent and
     * returns the bitmap field. The save and restore calls follow each other directly, so the
     * canvas state afterwards is the same as before.
     */
    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap, TextView textView)
    {
        canvas.drawBitmap(secondBitmap, textView.getX(), textView.getY(), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }
}

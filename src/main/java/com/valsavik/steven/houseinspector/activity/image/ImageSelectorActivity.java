package com.valsavik.steven.houseinspector.activity.image;

import android.app.Activity;
import android.content.Intent;

import com.valsavik.steven.houseinspector.activity.user.ActivitySelectPicture;

/**
 * The picture picker under the launcher UserInfoActivity uses: answers request 66 with
 * RESULT_OK and "outputList" = ArrayList<String> of file paths.
 */
public class ImageSelectorActivity extends ActivitySelectPicture
{
    public static final int REQUEST_IMAGE = 66;

    /**
     * mode 1 ticks several, any other (UserInfoActivity's 2) picks one, cropped to a square first
     * when enableCrop. There is no separate preview, so enablePreview changes nothing.
     */
    public static void start(Activity activity, int maxSelectNum, int mode, boolean isShow, boolean enablePreview, boolean enableCrop)
    {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("max_select_count", maxSelectNum);
        intent.putExtra("select_count_mode", mode);
        intent.putExtra("show_camera", isShow);
        intent.putExtra("enable_crop", enableCrop);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }
}

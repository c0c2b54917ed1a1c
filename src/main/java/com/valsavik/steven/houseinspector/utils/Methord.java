/*
 * Decodes a photo file downsampled toward the app-wide maximum size from Variable; it returns null
 * when the file cannot be decoded.
 */
package com.valsavik.steven.houseinspector.utils;

import android.graphics.Bitmap;

public class Methord {
    //按 Variable.IMAGE_MAX_WIDTH x IMAGE_MAX_HEIGHT 缩小解码照片
    public static Bitmap setImageScale(String path) {
        return ImageUtil.decodeSampledBitmapByPath(path, Variable.IMAGE_MAX_WIDTH, Variable.IMAGE_MAX_HEIGHT);
    }
}

/*
 * Forwards to Methord.setImageScale, which decodes a photo downsampled to the app's maximum image
 * size.
 */
package com.valsavik.steven.houseinspector.utils;

import android.graphics.Bitmap;

public class UtilBitmap {
    public static Bitmap getBitmapAfterScale(String path) {
        return Methord.setImageScale(path);
    }
}

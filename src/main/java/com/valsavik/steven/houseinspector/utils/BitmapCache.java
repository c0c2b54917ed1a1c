/*
 * Adapts Variable.cache to the ImageLoader.ImageCache interface, so MyApplication.initCache must
 * have created that cache first.
 */
package com.valsavik.steven.houseinspector.utils;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
    @Override
    public Bitmap getBitmap(String url) {
        return Variable.cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // LruCache.put throws on a null value, so null bitmaps are skipped.
        if(bitmap!=null){
            Variable.cache.put(url,bitmap);
        }
    }
}

/*
 * Static globals: the byte-sized bitmap LruCache that MyApplication.initCache creates and
 * BitmapCache reads, plus screen size, image size limits, coefficient bounds and a code.
 */
package com.valsavik.steven.houseinspector.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class Variable {
    public static LruCache<String,Bitmap> cache=null; //volley 图片缓存

    public static int screenWidth=0;
    public static int screenHeight=0;

    public static int IMAGE_MAX_WIDTH=480;
    public static int IMAGE_MAX_HEIGHT=960;

    public static int COEFFICIENT_MIN=0;    //系数最小值
    public static int COEFFICIENT_MAX=5;    //系数最大值

    public static int code=-1;
}

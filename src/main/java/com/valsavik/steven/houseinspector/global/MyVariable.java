/*
 * Process-wide mutable state filled at startup. MyApplication sets the user, memory size, request
 * queue and image loader, and FileUtil.initSDCardFileDir sets the paths, which remain empty
 * strings when no SD card is mounted.
 */
package com.valsavik.steven.houseinspector.global;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsavik.steven.houseinspector.bean.UserBean;

public class MyVariable {
    public static int localid=10000;
    public static UserBean sUserBean=null;
    public static Bitmap sUserBitmap=null;
    public static long sMaxMemory=0;
    public static RequestQueue sRequestQueue=null;
    public static ImageLoader sImageLoader=null;

    public static String sSDCardPath="";
    public static String sImagePath="";
    public static String sMusicPath="";
    public static String sVideoPath="";
    public static String sFilePath="";
    public static String sCachePath="";
    public static String sDBPath="";
}

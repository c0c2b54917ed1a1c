/*
 * Fixed keys and folder names: the stored-login key, the SPUtil file name, and the external root
 * and subfolder names that FileUtil.initSDCardFileDir joins into paths.
 */
package com.valsavik.steven.houseinspector.global;

public class MyConstant {
    public static final String WECHAT_APP_ID="";
    public static final String WECHAT_SECRET="";

    public static final String USER_COOKIE="user";//用户登录信息的cookie
    public static final String SHARED_PATH="share";

    public static final String SDCARD_DIR="houseinspector";

    public static final String IMAGE_DIR="image";
    public static final String MUSIC_DIR="music";
    public static final String VIDEO_DIR="video";
    public static final String FILE_DIR="file";
    public static final String CACHE_DIR="cache";
    public static final String DB_DIR="db";
}

/*
 * Sets up process-wide state when the app starts. onCreate stores the singleton and reads the
 * version name, then hands the application context to several static utility classes and fills the
 * static holders in MyVariable, UtilStatic, UtilDisplay and Variable. The init steps run in a
 * fixed order because later steps read what earlier ones stored: SPUtil is configured before the
 * saved login and localid are read, and the request queue exists before the ImageLoader is built.
 * Two separate bitmap caches are created, one in ImageUtil sized in kilobytes and one in Variable
 * sized in bytes.
 */
package com.valsavik.steven.houseinspector.global;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.valsavik.steven.houseinspector.bean.UserBean;
import com.valsavik.steven.houseinspector.utils.CacheUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DisplayUtil;
import com.valsavik.steven.houseinspector.utils.FileUtil;
import com.valsavik.steven.houseinspector.utils.ImageUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.utils.UtilDisplay;
import com.valsavik.steven.houseinspector.utils.UtilFile;
import com.valsavik.steven.houseinspector.utils.UtilMethord;
import com.valsavik.steven.houseinspector.utils.UtilStatic;
import com.valsavik.steven.houseinspector.utils.Variable;

import java.io.File;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    private static MyApplication sApp;
    private Context mContext;
    public static String sVersionName;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        mContext = getApplicationContext();

        try {
            // If the package lookup fails, the exception is only printed and sVersionName stays
            // null.
            sVersionName = CommonUtil.getPackageInfo(mContext).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Must run first, because initLogin and the localid read below both go through SPUtil,
        // which needs its context and file name set here.
        initSPUtil();
        // Runs before initLogin, which builds the avatar path from MyVariable.sImagePath set by
        // this step.
        initSDCardDir();
        initDisplayUtil();
        initToastUtil();
        initCommonUtil();
        // Must come before initImageUtil, whose ImageLoader is built on MyVariable.sRequestQueue.
        initRequestQueue();
        initImageUtil();
        initLogin();

        getScreenSize();
        initApplicationDir();
        initCache();
        // Restores the saved counter, defaulting to 10000 like MyVariable.localid. The value is
        // read back through toString, so a stored non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        MyVariable.localid=Integer.valueOf(SPUtil.get("localid",10000).toString());

    }
    /**
     * Restores the logged-in user only when a non-empty encoded string is stored under
     * USER_COOKIE, decoding it with CommonUtil.base64ToObject and loading the avatar from
     * sImagePath/<id>.jpg. With nothing stored, sUserBean and sUserBitmap stay null.
     */
    private void initLogin() {
        String userBase64 = (String) SPUtil.get(MyConstant.USER_COOKIE, "");
        if (!"".equals(userBase64)) {
            MyVariable.sUserBean = (UserBean) CommonUtil.base64ToObject(userBase64);
            MyVariable.sUserBitmap = UtilMethord.getLocalBitmap(MyVariable.sImagePath + File.separator + MyVariable.sUserBean.getId() + ".jpg");
        }
    }
    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance(){
        return sApp;
    }

    //创建http/https请求的队列
    private void initRequestQueue() {
        MyVariable.sRequestQueue= Volley.newRequestQueue(mContext);
    }

    //初始化Toast工具类
    private void initToastUtil(){
        ToastUtil.sContext=mContext;
    }

    //初始化CommonUtil
    private void initCommonUtil(){
        CommonUtil.sContext=mContext;
    }
    //初始化DisplayUtil
    private void initDisplayUtil(){
        // The context is assigned before the getters run, and their results are kept in static
        // fields.
        DisplayUtil.sContext=mContext;
        DisplayUtil.sScreenWidth=DisplayUtil.getScreenWidth();
        DisplayUtil.sScreenHeight=DisplayUtil.getScreenHeight();
        DisplayUtil.sTouchSlop=DisplayUtil.getTouchSlop();
    }
    //初始化SPUtil
    private void initSPUtil(){
        SPUtil.sContext=mContext;
        SPUtil.sName=MyConstant.SHARED_PATH;
    }
    //初始化ImageUtil
    private void initImageUtil(){
        ImageUtil.sContext=mContext;
        MyVariable.sMaxMemory=Runtime.getRuntime().maxMemory();
        // 缓存上限按KB计，与sizeOf的单位一致
        ImageUtil.sLruCacheSize=(int)(MyVariable.sMaxMemory / 1024 / 8);
        // Example: a 256 MB heap gives 268435456 / 1024 / 8 = 32768 KB, so about 32 MB of bitmaps
        // fit, and a 1000x1000 ARGB_8888 bitmap counts as 4000000 / 1024 = 3906 KB.
        ImageUtil.sLruCache=new LruCache<String,Bitmap>(ImageUtil.sLruCacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
        // The loader uses a new ImageUtil instance as its cache, not BitmapCache.
        MyVariable.sImageLoader=new ImageLoader(MyVariable.sRequestQueue, new ImageUtil());
    }
    //初始化SDCard目录
    private void initSDCardDir(){
        FileUtil.initSDCardFileDir();
    }
    /**
     * Ensures the internal app directory exists, and the external houseinspector directory too,
     * but only when UtilFile reports the card mounted. Both stored strings end in a slash, and
     * applicationSDDir stays empty without a mounted card.
     */
    private void initApplicationDir(){
        File f1=new File("/data/data/com.valsavik.steven.houseinspector");
        if(!f1.exists()){
            f1.mkdirs();
        }
        UtilStatic.applicationDir="/data/data/com.valsavik.steven.houseinspector/";
        if(UtilFile.isSDCardMounted()){
            File f=new File(Environment.getExternalStorageDirectory().toString() + "/houseinspector");
            if(!f.exists()){
                f.mkdirs();
            }
            UtilStatic.applicationSDDir=Environment.getExternalStorageDirectory() + "/houseinspector/";
        }
    }
    /**
     * Stores pixel sizes in UtilDisplay; DisplayUtil gets its own values in initDisplayUtil.
     */
    private void getScreenSize(){
        UtilDisplay.screenWidth=getResources().getDisplayMetrics().widthPixels;
        UtilDisplay.screenHeight=getResources().getDisplayMetrics().heightPixels;
    }
    /**
     * Creates the nado_cache directory, publishes its path with a trailing slash to CacheUtil, and
     * builds the LruCache that BitmapCache reads.
     */
    private void initCache() {
        File f=new File("/data/data/com.valsavik.steven.houseinspector/nado_cache");
        if(!f.exists()){
            f.mkdirs();
        }
        CacheUtil.cacheUri="/data/data/com.valsavik.steven.houseinspector/nado_cache/";
        int maxMemory=(int)Runtime.getRuntime().maxMemory();
        // The budget is a quarter of the heap in bytes, matching sizeOf: a 256 MB heap gives
        // 268435456 / 4 = 67108864 bytes.
        int cacheSize=maxMemory/4;
        Variable.cache=new android.util.LruCache<String,Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
}

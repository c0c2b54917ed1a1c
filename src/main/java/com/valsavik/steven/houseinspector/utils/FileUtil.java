/*
 * Handles the app's files. It names timestamped image files for the camera, cropping and temporary
 * pictures, creates the external houseinspector folder tree and publishes each folder path into
 * MyVariable, and offers recursive delete and size helpers, size formatting and JPEG saving. The
 * name builders only return File objects; callers create the files themselves. Storage choice
 * follows one pattern: external storage when it is mounted, otherwise the app's cache directory,
 * or no folders at all.
 */
package com.valsavik.steven.houseinspector.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.valsavik.steven.houseinspector.global.MyConstant;
import com.valsavik.steven.houseinspector.global.MyVariable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
    /**
     * CAMERA_PATH and CROP_PATH begin and end with a slash because createMediaFile appends them
     * straight to a root's absolute path.
     */
    public static final String CAMERA_PATH="/houseinspector/CameraImage/";
    public static final String CROP_PATH="/houseinspector/CropImage/";
    public static final String APP_NAME="houseinspector";

    public static final String POSTFIX=".JPEG";


    public static File createCameraFile(Context context){
        return FileUtil.createMediaFile(context,FileUtil.CAMERA_PATH);
    }
    public static File createCropFile(Context context){
        return FileUtil.createMediaFile(context,FileUtil.CROP_PATH);
    }
    /**
     * Picks the external storage root when mounted, else the app cache directory, makes root+path
     * if missing, and names the file APP_NAME_yyyyMMdd_HHmmss.JPEG. The file itself is not
     * created, and two calls in the same second return the same File.
     */
    private static File createMediaFile(Context context,String path){
        File tmpFile;

        final File FILE_DIR= Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : context.getCacheDir();;
        final File dir=new File(FILE_DIR.getAbsolutePath()+path);
        if(!dir.exists()){//目录不存在
            if(dir.mkdirs()){
            }
        }

        final String timeStamp=new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        final String fileName=FileUtil.APP_NAME+"_"+timeStamp;
        tmpFile=new File(dir,fileName+FileUtil.POSTFIX);

        return tmpFile;
    }

    /**
     * 初始化保存路径home
     */
    public static void initSDCardFileDir() {
        // 创建目录
        try {
            if (SDCardUtil.existSDCard()) { // 仅在SD卡可用时创建目录

                // Each folder is root + /houseinspector + /subfolder, for example
                // <root>/houseinspector/image. Missing folders are created and their paths copied
                // into MyVariable.
                String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
                String SDCARD_PATH=File.separator+MyConstant.SDCARD_DIR;
                String IMAGE_PATH=SDCARD_PATH+File.separator+MyConstant.IMAGE_DIR;
                String MUSIC_PATH=SDCARD_PATH+File.separator+MyConstant.MUSIC_DIR;
                String VIDEO_PATH=SDCARD_PATH+File.separator+MyConstant.VIDEO_DIR;
                String FILE_DIR=SDCARD_PATH+File.separator+MyConstant.FILE_DIR;
                String CACHE_DIR=SDCARD_PATH+File.separator+MyConstant.CACHE_DIR;
                String DB_PATH=SDCARD_PATH+File.separator+MyConstant.DB_DIR;

                File sdCardDir = new File(FILE_PATH + SDCARD_PATH);
                if (!sdCardDir.exists()) {
                    sdCardDir.mkdirs();
                }
                MyVariable.sSDCardPath=sdCardDir.getPath();

                File imageDir = new File(FILE_PATH + IMAGE_PATH);
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                MyVariable.sImagePath=imageDir.getPath();

                File musicDir=new File(FILE_PATH + MUSIC_PATH);
                if(!musicDir.exists()){
                    musicDir.mkdirs();
                }
                MyVariable.sMusicPath=musicDir.getPath();

                File videoDir=new File(FILE_PATH + VIDEO_PATH);
                if(!videoDir.exists()){
                    videoDir.mkdirs();
                }
                MyVariable.sVideoPath=videoDir.getPath();

                File fileDir=new File(FILE_PATH + FILE_DIR);
                if(!fileDir.exists()){
                    fileDir.mkdirs();
                }
                MyVariable.sFilePath=fileDir.getPath();

                File cacheDir=new File(FILE_PATH + CACHE_DIR);
                if(!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                MyVariable.sCachePath=cacheDir.getPath();

                File dbDir=new File(FILE_PATH + DB_PATH);
                if(!dbDir.exists()){
                    dbDir.mkdirs();
                }
                MyVariable.sDBPath=dbDir.getPath();
            }
        }catch (Exception e){
            // Any failure is only printed; paths not yet reached keep their empty defaults in
            // MyVariable.
            e.printStackTrace();
        }
    }


    /**
     * 删除文件或文件夹中的文件
     * @param sourceFile
     */
    public static void  deleteFile(File sourceFile) {
        /* 判断是文件还是目录 */
        if (sourceFile.isDirectory()) {
            // Recurses into each child, but only files are deleted, so the emptied directory and
            // its subfolders remain.
            File[] files = sourceFile.listFiles();
            for (File file : files) {
                deleteFile(file);
            }
        } else {
            /* 下面为删除单个文件 */
            sourceFile.delete();
        }
    }

    /**
     * Unit selectors for FormatFileSize; each step up divides by a further 1024.
     */
    public static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    public static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    public static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    public static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值

    /**
     * [获取文件大小]
     * @param fileS 文件大小
     * @param sizeType 获取大小的类型1为B、2为KB、3为MB、4为GB
     * @return
     */
    public static String FormatFileSize(long fileS, int sizeType) {
        // 小数点固定为'.'，Double.valueOf 才能读回
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        String fileSizeString = "";
        String wrongSize = "0MB";
        // A zero size returns "0MB" whatever unit was asked for.
        if (fileS == 0) {
            return wrongSize;
        }
        // An unknown sizeType falls to default and returns an empty string. Formatting and then
        // parsing drops trailing zeros: 1536 bytes as KB gives 1.5, formatted "1.50", parsed back
        // to 1.5 and returned as "1.5KB", while 2048 gives "2.0KB".
        switch (sizeType) {
            case SIZETYPE_B:
                fileSizeString = Double.valueOf(df.format((double) fileS)) + "B";
                break;
            case SIZETYPE_KB:
                fileSizeString = Double.valueOf(df.format((double) fileS / 1024)) + "KB";
                break;
            case SIZETYPE_MB:
                fileSizeString = Double.valueOf(df.format((double) fileS / 1048576)) + "MB";
                break;
            case SIZETYPE_GB:
                fileSizeString = Double.valueOf(df.format((double) fileS / 1073741824)) + "GB";
                break;
            default:
                break;
        }
        return fileSizeString;
    }

    /**
     * [获取目录文件大小]
     *
     * @param dir
     * @return
     */
    public static long getFileTotalSize(File dir) throws Exception {
        // Sums the sizes of every file below dir, recursing into subfolders; directories
        // themselves add nothing.
        long size = 0;
        File flist[] = dir.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileTotalSize(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 获取指定文件大小
     * @param file
     * @return
     * @throws Exception
     */
    public static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            // The byte count comes from available() on a freshly opened stream, and the stream is
            // closed in finally even if that call throws.
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // A missing file is created empty and reported as 0 bytes; an IOException from
            // creating it propagates.
            file.createNewFile();

        }
        return size;
    }

    public static File createTmpFile(Context context) {
        File tmpFile;

        // With external storage mounted the file goes into the public Pictures folder, otherwise
        // into the app cache directory. Either way it is named multi_image_yyyyMMdd_HHmmss.jpg,
        // and neither folder nor file is created here.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File PHOTO_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            final String fileName = "multi_image_" + timeStamp;
            tmpFile = new File(PHOTO_DIR, fileName + ".jpg");
        } else {
            final File CACHE_DIR = context.getCacheDir();
            final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            final String fileName = "multi_image_" + timeStamp;
            tmpFile = new File(CACHE_DIR, fileName + ".jpg");
        }

        return tmpFile;
    }

    public static void saveBitmap2File(Bitmap bitmap, String url) {
        File file=new File(url);
        if(file.exists()){
            // Any existing file is removed first so that the new JPEG replaces it.
            file.delete();
        }
        // The stream is closed by try-with-resources. Quality 100 is the highest JPEG setting, and
        // errors are only logged, so callers cannot tell whether the write succeeded.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }catch (FileNotFoundException e){
            Log.e("error on save bitmap to file:",e.getStackTrace().toString());
        }catch (IOException e){
            Log.e("error on save bitmap to file:",e.getStackTrace().toString());
        }
    }
}

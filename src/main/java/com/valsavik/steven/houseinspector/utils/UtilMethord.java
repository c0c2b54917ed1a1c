/*
 * Short entry points that hand image work to AdapterImageGridNet, ImageUtil and FileUtil.
 * path2Base64intper decodes a file, re-encodes it as JPEG at a chosen quality and returns the
 * bytes as Base64 text. The two named variants fix the quality at 100 or 50.
 */
package com.valsavik.steven.houseinspector.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.valsavik.steven.houseinspector.adapter.AdapterImageGridNet;

import java.io.ByteArrayOutputStream;

/**
 * 图片文件工具：解码和保存由 ImageUtil / FileUtil 完成，这里另有上传用的 Base64 编码。
 */
public class UtilMethord {

    public static Bitmap getLocalBitmap(String path) {
        return AdapterImageGridNet.getLocalBitmap(path);
    }

    public static Bitmap decodeBitmap(String path, int width, int height) {
        return ImageUtil.decodeSampledBitmapByPath(path, width, height);
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        FileUtil.saveBitmap2File(bitmap, path);
    }

    public static String path2Base64(String path) {
        // Quality 100 is the least lossy setting but still re-encodes, so the text is not the
        // file's original bytes.
        return path2Base64intper(path, 100);
    }

    public static String path2Base6450per(String path) {
        // Quality 50 gives a smaller string for the same picture.
        return path2Base64intper(path, 50);
    }

    /**
     * The image file as JPEG at the given quality, Base64 DEFAULT encoded; null when the file
     * cannot be decoded.
     */
    public static String path2Base64intper(String path, int quality) {
        Bitmap bitmap = getLocalBitmap(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so any transparency in the source is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // DEFAULT wraps the output with line breaks, so the receiver must accept wrapped Base64.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}

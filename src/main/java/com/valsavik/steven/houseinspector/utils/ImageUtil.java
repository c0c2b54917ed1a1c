/*
 * Serves as Volley's ImageLoader cache on top of a static LruCache, and holds bitmap helpers. One
 * decodes a file downsampled to a requested size, one saves through FileUtil, and one returns a
 * blurred quarter-size copy using repeated box blurs.
 */
package com.valsavik.steven.houseinspector.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片缓存（基于 sLruCache，与 BitmapCache 的 Variable.cache 分开），以及图片文件的解码、保存和模糊。
 */
public class ImageUtil implements ImageLoader.ImageCache {
    public static Context sContext;
    public static int sLruCacheSize;
    /**
     * Must be created before Volley first calls getBitmap or putBitmap.
     */
    public static LruCache<String, Bitmap> sLruCache;

    @Override
    public Bitmap getBitmap(String url) {
        return sLruCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // Null bitmaps are skipped, so a failed load is never cached.
        if (bitmap != null) {
            sLruCache.put(url, bitmap);
        }
    }

    /**
     * Decodes with the largest power-of-two inSampleSize that keeps both sides at least
     * reqWidth x reqHeight; null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapByPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, so nothing is allocated for the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For example, a 4000x3000 file with a request of 1000x750 moves to sample 2, then 4
        // (1000x750 still meets the request), and stops before 8, so it decodes at 1000x750.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    //把bitmap转成Jpeg文件写入本地存储
    public static void saveBitmapToPath(Bitmap bitmap, String path) {
        FileUtil.saveBitmap2File(bitmap, path);
    }

    /**
     * Blurred copy for header backgrounds: a quarter-size copy gets two box-blur passes each way.
     * Plain Java, so it runs without RenderScript.
     */
    public static Bitmap blurBitmap(Bitmap source) {
        // The quarter-size copy keeps the blur cheap and widens its look: radius 4 here covers
        // about 16 source pixels each way. Math.max keeps a tiny image at no less than 1x1.
        int w = Math.max(1, source.getWidth() / 4), h = Math.max(1, source.getHeight() / 4);
        int[] p = new int[w * h];
        Bitmap.createScaledBitmap(source, w, h, true).getPixels(p, 0, w, 0, 0, w, h);
        // Two horizontal-then-vertical rounds make the result smoother than a single box pass.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(p, w, h, false);
            boxBlur(p, w, h, true);
        }
        // The result stays at quarter size; it is not scaled back to the source size.
        return Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888);
    }

    //沿一个方向对每行（或每列）做半径为 4 的均值模糊
    private static void boxBlur(int[] p, int w, int h, boolean vertical) {
        final int r = 4;
        // In a horizontal pass a line is a row: w pixels that sit 1 apart, with rows w apart. The
        // vertical pass swaps these, so a line is a column whose pixels are w apart.
        int lines = vertical ? w : h, len = vertical ? h : w, step = vertical ? w : 1, lineStep = vertical ? 1 : w;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            // The line is copied first because the loop below overwrites p in place; reading p
            // directly would mix already blurred values into later pixels.
            for (int i = 0; i < len; i++) line[i] = p[base + i * step];
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is cut at the edges instead of padded. For i = 0 only k = 0..4 is
                // summed and n = 5, so edge pixels average fewer neighbours.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Each channel, alpha included, is averaged on its own. >>> 24 avoids sign
                // extension on alpha, and each average stays within 0-255, so the shifted channels
                // do not overlap.
                p[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}

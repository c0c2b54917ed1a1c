/*
 * Checks external storage: the result is true only for state MEDIA_MOUNTED, so read-only or absent
 * storage, or any exception while reading the state, gives false.
 */
package com.valsavik.steven.houseinspector.utils;

import android.os.Environment;

public class SDCardUtil {


    /**
     * [判断SDCard是否存在]
     *
     * @return
     */
    public static boolean existSDCard() {
        boolean flag = true;
        try {
            flag = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }

        return flag;
    }
}

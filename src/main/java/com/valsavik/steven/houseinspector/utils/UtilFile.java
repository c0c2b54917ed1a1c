/*
 * Reports whether external storage is mounted by asking SDCardUtil.existSDCard.
 */
package com.valsavik.steven.houseinspector.utils;

public class UtilFile {
    public static boolean isSDCardMounted() {
        return SDCardUtil.existSDCard();
    }
}

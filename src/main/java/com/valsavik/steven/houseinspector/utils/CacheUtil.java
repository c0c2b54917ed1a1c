package com.valsavik.steven.houseinspector.utils;

/**
 * 应用缓存目录（以 "/" 结尾），由 MyApplication.initCache 设置。
 */
public class CacheUtil {
    public static String cacheUri;
}

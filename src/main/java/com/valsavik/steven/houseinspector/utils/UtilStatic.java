/*
 * Directory paths ending in slashes, set by MyApplication.initApplicationDir.
 */
package com.valsavik.steven.houseinspector.utils;

public class UtilStatic {
    public static String applicationDir="";
    public static String applicationSDDir="";
}

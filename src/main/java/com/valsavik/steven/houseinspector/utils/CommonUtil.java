/*
 * Static helpers used across the app: package info, format checks for phone numbers and passwords,
 * a network check, and turning a Serializable object into Base64 text and back. It also holds the
 * MIUI status-bar hook. isNet depends on sContext having been set first; the other methods take
 * their inputs as arguments.
 */
package com.valsavik.steven.houseinspector.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.Window;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class CommonUtil {
    /**
     * Only isNet reads this field, so it must be set before isNet is first called.
     */
    public static Context sContext;

    // 大陆手机号：1 开头共 11 位数字
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    // 密码只能是字母、数字和可见的特殊字符（ASCII 0x21-0x7E，不含空格和中文），长度由调用处检查
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]+$");

    /**
     * Flag 0 asks for basic package info only; NameNotFoundException is passed on to the caller.
     */
    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static boolean isPhone(String phone) {
        // For example, "13800000000" matches, while "+8613800000000" or a 12-digit number fails;
        // null returns false without touching the regex.
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isPassword(String password) {
        // The + quantifier means an empty string fails, as does any space or non-ASCII character.
        return password != null && PASSWORD.matcher(password).matches();
    }

    //网络是否已连接
    public static boolean isNet() {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network the result is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //对象经 Java 序列化后转成 Base64 字符串，失败返回 null
    public static String objectToBase64(Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Any object in the graph that is not Serializable throws here and ends up in the
            // catch.
            oos.writeObject(object);
            // Closing flushes the object stream's buffer into bos before toByteArray reads it;
            // without it the bytes could be incomplete.
            oos.close();
            // Base64.DEFAULT inserts line breaks, and base64ToObject decodes with the same flag.
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses objectToBase64. Any exception, such as bad Base64, a corrupt stream or a class that
     * cannot be loaded, gives null, so callers should check for null before casting.
     */
    public static Object base64ToObject(String base64) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * MIUI 状态栏深色字体：只在有 MIUI 窗口标志的系统上生效，其他系统什么也不做。
     */
    public static void MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) return;
        try {
            Class<?> lp = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The field is static, so getInt ignores the object passed in.
            int flag = lp.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(lp);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask: dark sets the flag bit, and light clears it.
            setExtraFlags.invoke(window, dark ? flag : 0, flag);
        } catch (Exception ignored) {
            // 非 MIUI
        }
    }
}

/*
 * Signs request parameters. The caller's map is copied into sorted order, and a seconds timestamp
 * is added. All pairs are joined as key=value with '&', and the MD5 hex of that string is added as
 * sign. The returned map is the one to send.
 */
package com.valsavik.steven.houseinspector.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters get a timestamp and a sign that the server checks; imageUrl is the base
 * under which the server serves uploaded files.
 */
public class ApiUtil {
    public static String imageUrl = "http://api.example/";

    //返回带校验信息的map集：timestamp，以及按键排序的key=value用&连接后的MD5（sign）
    public static Map<String, String> encryptParams(Map<String, String> params) {
        // A TreeMap sorts the keys, so the signed string is the same whatever order the caller
        // used; it is also a new map, so params is left unchanged.
        Map<String, String> map = new TreeMap<>(params);
        // The timestamp is added before signing, so it is part of the signed string.
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // sign is added after the string is built, so it is not part of what it signs. For
        // example, {b=2, a=1} is signed as "a=1&b=2&timestamp=<seconds>".
        map.put("sign", md5(sb.toString()));
        return map;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0-255, and %02x pads it to two lowercase hex
                // digits, so the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

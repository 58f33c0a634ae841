// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.utils;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LibMD5Utils {
    /** 32位小写MD5 */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 按键名排序，以k=v用&连接各字段 */
    public static String buildSignStr(JSONObject params) {
        List<String> keys = new ArrayList<>();
        params.keys().forEachRemaining(keys::add);
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(sb.length() > 0 ? "&" : "").append(key).append('=').append(params.opt(key));
        }
        return sb.toString();
    }
}

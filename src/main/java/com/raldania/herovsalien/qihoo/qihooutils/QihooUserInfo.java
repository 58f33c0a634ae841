/*
 * Turns the user JSON into id, name and avatar; a result counts as valid only when its id is
 * non-empty.
 */
package com.raldania.herovsalien.qihoo.qihooutils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360用户信息
 */
public class QihooUserInfo {

    private String id;
    private String name;
    private String avatar;

    /**
     * 解析用户信息，不是json时返回null
     */
    public static QihooUserInfo parseJson(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            QihooUserInfo userInfo = new QihooUserInfo();
            // optString gives "" for a missing key, so {"name":"a"} parses but isValid is false;
            // malformed text returns null instead.
            userInfo.id = jsonObj.optString("id");
            userInfo.name = jsonObj.optString("name");
            userInfo.avatar = jsonObj.optString("avatar");
            return userInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}

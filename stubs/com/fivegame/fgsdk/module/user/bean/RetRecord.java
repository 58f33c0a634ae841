// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.module.user.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** FG服务器的应答：errno（1001为成功）、message、data */
public class RetRecord {
    private final int errno;
    private final String message;
    private final JSONObject data;

    public RetRecord(int errno, String message, JSONObject data) {
        this.errno = errno;
        this.message = message;
        this.data = data;
    }

    /** 解析应答；空的或不是json的应答为连接异常 */
    public static RetRecord parse(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            return new RetRecord(obj.optInt("errno"), obj.optString("message"), obj.optJSONObject("data"));
        } catch (JSONException e) {
            return new RetRecord(-1, "服务器连接异常", null);
        }
    }

    public int getErrno() { return errno; }
    public String getMessage() { return message; }
    public JSONObject getData() { return data; }
}

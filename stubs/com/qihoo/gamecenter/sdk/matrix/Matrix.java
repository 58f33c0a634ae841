// 360 game centre SDK stand-in (a sign-in and billing service, not rebuilt): lets the app run here.
// Each call is answered at once, as the player would choose: login and switch give a new
// access_token for the player; pay answers unpaid unless a test's own setAnswer says otherwise.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fivegame.fgsdk.http.HttpConnectionUtil;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Matrix {
    /** 在360界面登录的玩家qid，登录和切换账号时发给他access_token */
    public static String player = "360001";
    /** 最近的statEventInfo上报 */
    public static HashMap<String, String> statEvent;
    /** 收到的生命周期调用 */
    public static final List<String> lifecycle = new ArrayList<>();
    /** 最近调起的360界面 */
    public static Intent lastIntent;

    private static final Map<String, String> sTokens = new ConcurrentHashMap<>();
    private static final Map<Integer, String> sAnswers = new HashMap<>();
    private static CPCallBackMgr.MatrixCallBack sCallBack;
    private static Context sContext;
    private static boolean sInited;

    /** 初始化，完成后在主线程向CP回调2091 */
    public static void setActivity(final Activity activity, final CPCallBackMgr.MatrixCallBack callBack, boolean debug) {
        sInited = false;
        sCallBack = callBack;
        sContext = activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            sInited = true;
            callBack.execute(activity, 2091, "");
        });
    }

    /** 设置某功能的下一次应答 */
    public static void setAnswer(int functionCode, String answer) {
        sAnswers.put(functionCode, answer);
    }

    /** 像360浮窗菜单那样回调CP，如258切换账号 */
    public static void fireCallBack(int functionCode) {
        sCallBack.execute(sContext, functionCode, "");
    }

    /** 360服务器：access_token对应的qid，无效时为null */
    public static String qidOf(String accessToken) {
        return accessToken == null ? null : sTokens.get(accessToken);
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        invokeActivity(context, intent, callback);
    }

    /** 按function_code当场应答；初始化完成前的调用被丢弃 */
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        if (!sInited) return;
        lastIntent = intent;
        int functionCode = intent.getIntExtra("function_code", 0);
        String answer = sAnswers.remove(functionCode);
        if (functionCode == 1025) {
            if (answer == null) answer = "{\"error_code\":1,\"error_msg\":\"未支付\"}";
            if (isPaid(answer)) notifyPaid(intent);
        } else if (functionCode == 2050) {
            if (answer == null) answer = "{\"which\":0}";
        } else if (answer == null) {
            String token = UUID.randomUUID().toString();
            sTokens.put(token, player);
            answer = "{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\"}}";
        }
        callback.onFinished(answer);
    }

    private static boolean isPaid(String answer) {
        try {
            return new JSONObject(answer).optInt("error_code", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /** 360服务器把支付结果通知到notify_uri */
    private static void notifyPaid(Intent intent) {
        JSONObject params = new JSONObject();
        try {
            params.put("app_order_id", intent.getStringExtra("app_order_id"))
                    .put("amount", intent.getStringExtra("amount")).put("gateway_flag", "success");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        HttpConnectionUtil.getHttp().postRequest(intent.getStringExtra("notify_uri"), params);
    }

    public static boolean isOnline() {
        return true;
    }

    public static void statEventInfo(Context context, HashMap<String, String> eventParams) {
        statEvent = eventParams;
    }

    public static void onStart(Activity activity) {
        lifecycle.add("onStart");
    }

    public static void onRestart(Activity activity) {
        lifecycle.add("onRestart");
    }

    public static void onResume(Activity activity) {
        lifecycle.add("onResume");
    }

    public static void onPause(Activity activity) {
        lifecycle.add("onPause");
    }

    public static void onStop(Activity activity) {
        lifecycle.add("onStop");
    }

    public static void destroy(Activity activity) {
        lifecycle.add("destroy");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        lifecycle.add("onNewIntent");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lifecycle.add("onActivityResult");
    }
}

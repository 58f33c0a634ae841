// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import com.fivegame.bean.LoginBean;
import com.fivegame.fgsdk.http.HttpConnectionUtil;
import com.fivegame.fgsdk.module.e.Constants;
import com.fivegame.fgsdk.module.e.eLogin;
import com.fivegame.fgsdk.module.e.ePay;
import com.fivegame.fgsdk.module.pay.impl.PayListener;
import com.fivegame.fgsdk.module.user.bean.RetRecord;
import com.fivegame.fgsdk.module.user.impl.UserListener;
import com.fivegame.fgsdk.utils.LibMD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FGSDKApi {
    private static Activity sActivity;
    private static AlertDialog sDialog;

    /** FGMainActivity创建时调用 */
    public static void init(Activity activity) {
        sActivity = activity;
        sDialog = null; // 属于之前的activity
    }

    /** 读应用的设置（manifest的meta-data） */
    public static String getConfig(String key) {
        try {
            return String.valueOf(sActivity.getPackageManager().getApplicationInfo(sActivity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 用第三方平台用户登录FG，应答交给afterAuth */
    public static void login(eLogin type, LoginBean bean, UserListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("logintype", type.name()).put("openid", bean.getOpenid())
                    .put("nickname", bean.getNickname()).put("headico", bean.getHeadico());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.afterAuth(post("/api/appsdk/login", params));
    }

    /** 取FG订单交给orderListener，再查订单状态交给statusListener（status 1已支付，2未支付） */
    public static void getFGOrder(String orderNo, ePay type, PayListener orderListener, PayListener statusListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("order_no", orderNo).put("paytype", type.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        orderListener.onPay(post("/api/pay/order", params));
        statusListener.onPay(post("/api/pay/order", params));
    }

    /** 加上sdkappid和签名，POST到FG服务器 */
    private static RetRecord post(String path, JSONObject params) {
        try {
            params.put("sdkappid", getConfig("SDK_APP_ID"));
            params.remove("sign"); // 同一请求再发时重新签名
            params.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params) + "&key=" + getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return RetRecord.parse(HttpConnectionUtil.getHttp().postRequest(Constants.DOMAIN_URL + path, params));
    }

    /** 按钮不自动关闭对话框，由监听调用dialogDismiss */
    public static void showTwoButtonDialog(String msg, String okText, String cancelText,
                                           View.OnClickListener okListener, View.OnClickListener cancelListener) {
        dialogDismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(sActivity).setMessage(msg).setCancelable(false)
                .setPositiveButton(okText, null);
        if (cancelText != null) builder.setNegativeButton(cancelText, null);
        sDialog = builder.show();
        sDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okListener);
        if (cancelText != null) sDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
    }

    public static void showSimpleButtonDialog(String msg, String btnText, View.OnClickListener listener) {
        showTwoButtonDialog(msg, btnText, null, listener, null);
    }

    public static void dialogDismiss() {
        if (sDialog != null) sDialog.dismiss();
        sDialog = null;
    }
}

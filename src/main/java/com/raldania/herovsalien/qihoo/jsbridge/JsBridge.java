/*
 * Forwards the page's pay, login, role-upload and reward-video calls to MainActivity. The WebView
 * calls these methods off the UI thread, so each one only posts a Runnable with runOnUiThread and
 * returns; MainActivity then handles the calls in posted order on the main thread. Strings go
 * through unchanged except the role, which is parsed first.
 */
package com.raldania.herovsalien.qihoo.jsbridge;

import android.webkit.JavascriptInterface;

import com.raldania.herovsalien.qihoo.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面调用的接口，注册为window.android；每个调用都在UI线程执行
 */
public class JsBridge {

    private final MainActivity mActivity;

    public JsBridge(MainActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void pay(final String order_str) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.pay(order_str);
            }
        });
    }

    @JavascriptInterface
    public void showLogin(final String login_str) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showLogin(login_str);
            }
        });
    }

    /**
     * 上报角色信息，role_str为角色json；不是json时不上报
     */
    @JavascriptInterface
    public void uploadUserInfo(final String role_str) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject role_obj = null;
                try {
                    // On text that is not JSON the exception is only printed and role_obj stays
                    // null, yet null is still passed on, so MainActivity.uploadUserInfo has to
                    // cope with a null role.
                    role_obj = new JSONObject(role_str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mActivity.uploadUserInfo(role_obj);
            }
        });
    }

    @JavascriptInterface
    public void showRewardVideo() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showRewardVideo();
            }
        });
    }
}

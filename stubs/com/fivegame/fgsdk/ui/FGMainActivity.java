// FG platform SDK replacement (outside code that cannot be had), written from its callers.
package com.fivegame.fgsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fivegame.bean.TPLoginBean;
import com.fivegame.fgsdk.api.FGSDKApi;

/** 游戏外壳：全屏WebView，第三方登录按钮，各生命周期和按键交给onOther...钩子 */
public abstract class FGMainActivity extends Activity {

    protected enum LoginMode {
        THIRDPARTY
    }

    public interface WebViewFinishListener {
        void onFinish();
    }

    protected String mHomeUrl;
    private X5WebView mWebView;
    private Button mTPLoginButton;
    private WebViewFinishListener mFinishListener;
    private final DialogUtils mDialogUtils = new DialogUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FGSDKApi.init(this);
        mHomeUrl = getGameUrl();
        mWebView = new X5WebView(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mTPLoginButton.setVisibility(View.GONE);
                if (mFinishListener != null) mFinishListener.onFinish();
            }
        });
        FrameLayout layout = new FrameLayout(this);
        layout.addView(mWebView);
        setContentView(layout);
        onOtherCreate(savedInstanceState);
        final TPLoginBean bean = getTPLoginBean();
        afterInitView(bean);
        // 页面加载完成前显示第三方登录按钮
        mTPLoginButton = new Button(this);
        mTPLoginButton.setText(bean.getTitle());
        mTPLoginButton.setOnClickListener(v -> {
            bean.getListener().beforeAuth();
            bean.getListener().doAuth();
        });
        layout.addView(mTPLoginButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (getLoginMode() == LoginMode.THIRDPARTY) executeOtherLogin();
    }

    public X5WebView getX5WebView() {
        return mWebView;
    }

    public DialogUtils getDialogUtils() {
        return mDialogUtils;
    }

    protected void setWebViewFinishListener(WebViewFinishListener listener) {
        mFinishListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        onOtherStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onOtherRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onOtherResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onOtherPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onOtherStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onOtherDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onOtherNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onOtherActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onOtherKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return onOtherKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        onOtherBackPressed();
    }

    protected abstract TPLoginBean getTPLoginBean();

    protected abstract String getGameUrl();

    protected abstract LoginMode getLoginMode();

    protected abstract void executeOtherLogin();

    protected abstract void afterInitView(TPLoginBean bean);

    protected abstract void onOtherCreate(Bundle savedInstanceState);

    protected abstract void onOtherStart();

    protected abstract void onOtherRestart();

    protected abstract void onOtherResume();

    protected abstract void onOtherPause();

    protected abstract void onOtherStop();

    protected abstract void onOtherDestroy();

    protected abstract void onOtherNewIntent(Intent intent);

    protected abstract void onOtherActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract boolean onOtherKeyDown(int keyCode, KeyEvent event);

    protected abstract boolean onOtherKeyUp(int keyCode, KeyEvent event);

    protected abstract void onOtherBackPressed();

    /** 页面调用的支付 */
    public abstract void pay(String order_str);

    /** 页面要求登录 */
    public abstract void showLogin(String login_str);

    /** 开启JavaScript的WebView */
    public static class X5WebView extends WebView {
        public X5WebView(Context context) {
            super(context);
            getSettings().setJavaScriptEnabled(true);
        }

        public void callJs(String js) {
            evaluateJavascript(js, null);
        }
    }

    public static class DialogUtils {
        private Dialog mDialog;

        /** 在UI线程显示消息，millis毫秒后关闭 */
        public void showRunMThreadDialog(final Activity activity, final String msg, final int millis) {
            activity.runOnUiThread(() -> {
                closeDialog(activity);
                mDialog = new AlertDialog.Builder(activity).setMessage(msg).show();
                new Handler(Looper.getMainLooper()).postDelayed(mDialog::dismiss, millis);
            });
        }

        public void closeDialog(Activity activity) {
            if (mDialog != null) mDialog.dismiss();
            mDialog = null;
        }
    }
}

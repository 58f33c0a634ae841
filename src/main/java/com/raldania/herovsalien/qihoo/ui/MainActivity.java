/*
 * Ties a web-view game activity to the 360 game-center SDK (Matrix) and to FGSDKApi's account and
 * order services. Matrix gets every lifecycle event, and its screens (login, account switch, pay,
 * quit) open as ContainerActivity intents tagged with a function code, each with its own callback.
 * Login is a chain: the Matrix init code 2091 opens login, mLoginCallback parses access_token,
 * getUserInfo fills mQihooUserInfo, and doPlatformLogin loads the game URL with api_token, after
 * which the finished page receives login_str. Paying needs mQihooUserInfo from login and roleInfo
 * from uploadUserInfo. The static validity flags are cleared by the pay callback and set again by
 * getUserInfo.
 */
package com.raldania.herovsalien.qihoo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.fivegame.bean.LoginBean;
import com.fivegame.bean.TPLoginBean;
import com.fivegame.fgsdk.api.FGSDKApi;
import com.fivegame.fgsdk.http.HttpConnectionUtil;
import com.fivegame.fgsdk.module.e.Constants;
import com.fivegame.fgsdk.module.e.eLogin;
import com.fivegame.fgsdk.module.e.ePay;
import com.fivegame.fgsdk.module.gamerole.GameRoleInfo;
import com.fivegame.fgsdk.module.pay.impl.PayListener;
import com.fivegame.fgsdk.module.user.UserApi;
import com.fivegame.fgsdk.module.user.bean.RetRecord;
import com.fivegame.fgsdk.module.user.impl.UserListener;
import com.fivegame.fgsdk.module.user.impl.UserLoginOutListener;
import com.fivegame.fgsdk.ui.FGMainActivity;
import com.fivegame.fgsdk.utils.LibMD5Utils;
import com.fivegame.fgsdk.utils.LibSysUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleDialog;
import com.yanzhenjie.permission.RationaleListener;
import com.raldania.herovsalien.qihoo.R;
import com.raldania.herovsalien.qihoo.comm.QihooConfig;
import com.raldania.herovsalien.qihoo.comm.QihooPayInfo;
import com.raldania.herovsalien.qihoo.jsbridge.JsBridge;
import com.raldania.herovsalien.qihoo.qihooutils.QihooUserInfo;
import com.raldania.herovsalien.qihoo.qihooutils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360游戏集成，游戏名：英雄大战外星人
 */
public class MainActivity  extends FGMainActivity {

    public static final String TAG = "SSSJ_360";

    /**
     * Request code handed to AndPermission's settings dialog when a permission has been denied
     * with "don't ask again".
     */
    private static final int REQUEST_CODE_SETTING = 300;

    /**
     * Filled only in the Matrix init callback, from the "sdk_right_login" extra; when true, the
     * login screen is skipped and getUserInfo runs with whatever mAccessToken holds at that
     * moment.
     */
    protected Intent mIntent;
    protected boolean mIsRightToLogin = false;

    /**
     * Written by every successful login or switch callback; read by getUserInfo for the user-info
     * request and by getQihooPayInfo for the pay screen.
     */
    protected String mAccessToken = null;
    /**
     * Null until getUserInfo gets errno 1001, and reset to null at each successful login or switch
     * callback; doPlatformLogin, doSdkPay, getQihooPayInfo and the role upload read it.
     */
    protected QihooUserInfo mQihooUserInfo;

    /**
     * Both flags are static, so they are shared by every instance; mPayCallback clears them on
     * error codes 4010201 and 4009911, doSdkPay refuses to pay while either is false, and
     * getUserInfo sets both back to true.
     */
    protected static boolean isAccessTokenValid = true; //access_token是否有效
    protected static boolean isQTValid = true; // QT是否有效

    /**
     * Default listener for checkPermissions when it gets null. On denial, only a permanently
     * denied permission leads to the settings dialog; any other denial does nothing more.
     */
    private final PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            Toast.makeText(MainActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 是否有不再提示并拒绝的权限。
            if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                // 用AndPermission默认的提示语。
                AndPermission.defaultSettingDialog(MainActivity.this, REQUEST_CODE_SETTING).show();
            }
        }
    };


    /**
     * 360平台回调方式处理
     */
    protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {

        // Only codes 258 and 2091 are acted on; every other code is ignored. For 258 the
        // orientation comes from getLandscape, and for 2091 from Utils.isScreenLandscape.
        @Override
        public void execute(Context context, int functionCode, String functionParams) {
            if (functionCode == 258) {
                // 切换账号
                doSdkSwitchAccount(getLandscape(context));

            } else if (functionCode == 2091) {
                // 初始化完成后调用360登录接口
                try {
                    // Any exception here is swallowed, and mIsRightToLogin keeps its earlier
                    // value, false on first use.
                    mIntent = getIntent();
                    mIsRightToLogin = mIntent.getBooleanExtra(
                            "sdk_right_login", false);
                } catch (Exception e) {
                }

                if (!mIsRightToLogin) {
                    doSdkLogin(Utils.isScreenLandscape(MainActivity.this));
                } else {
                    getUserInfo();
                }
            }
        }
    };

    /**
     * 处理360平台切换账号回调
     */
    private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

        // A cancel (errno -1 or no errno) opens the quit dialog. On success the current session is
        // logged out through UserApi.sureLoginOut, and the new account's info is fetched only in
        // the logout listener, so the two steps run in that order.
        @Override
        public void onFinished(String data) {
            // data为json格式字符串，access_token为用户的登录凭证
            if (isCancelLogin(data)) {
                // 取消QIHU登录
                otherOnExit();
            } else {
                // 登录成功
                isLogin = true;

                // As at login, the previous user is dropped before the new token is resolved.
                mQihooUserInfo = null;

                // 解析登录返回的相应值
                mAccessToken = parseAccessTokenFromLoginResult(data);
                // A null or empty token means parsing failed; only a toast is shown, and isLogin
                // stays true while mQihooUserInfo stays null.
                if (!TextUtils.isEmpty(mAccessToken)) {
                    // 先退出当前账号，再获取新账号的用户信息
                    UserApi.sureLoginOut(new UserLoginOutListener() {
                        @Override
                        public void onLoginOut(RetRecord retRecord) {
                            getUserInfo();
                        }
                    });

                } else {
                    Toast.makeText(MainActivity.this, "get access_token failed!",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * 处理360平台登录结束或登录回调
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

        // Handles the result of doSdkLogin. A cancel opens the quit dialog, and because that
        // dialog's callback reopens login while isLogin is false, a cancelled first login
        // alternates between the two screens until exit is picked.
        @Override
        public void onFinished(String data) {
            if (isCancelLogin(data)) {
                // 取消QIHU登录
                otherOnExit();
            } else {
                // 登录成功
                isLogin = true;

                // Drops the previous account's info so nothing reads it while the new token's user
                // info is fetched.
                mQihooUserInfo = null;

                // 解析登录返回的相应值
                mAccessToken = parseAccessTokenFromLoginResult(data);
                if (!TextUtils.isEmpty(mAccessToken)) {

                    getUserInfo();
                } else {
                    Toast.makeText(MainActivity.this, "get access_token failed!",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * 处理360平台支付结束或支付回调.
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        // Null or empty data does nothing. Any JSON parse failure leaves isCallbackParseOk false
        // and shows the data-format toast. A missing error_code reads as 0 and joins the first
        // group.
        @Override
        public void onFinished(String data) {
            Log.d(TAG, "mPayCallback, data is " + data);
            if (!TextUtils.isEmpty(data)) {
                boolean isCallbackParseOk = false;
                try {
                    JSONObject jsonRes = new JSONObject(data);

                    int errorCode = jsonRes.optInt("error_code");
                    isCallbackParseOk = true;
                    switch (errorCode) {
                        // Codes 0, 1, -1 and -2 fall through into one branch, so success, cancel,
                        // failure and timeout all show the same formatted toast, for example code
                        // -2 with its error_msg, and all mark the token valid.
                        case 0:
                            // 支付成功
                        case 1:
                            // 支付取消
                        case -1:
                            // 支付失败
                        case -2:
                            // 支付超时
                            isAccessTokenValid = true;
                            String errorMsg = jsonRes.optString("error_msg");
                            String text = getString(R.string.pay_callback_toast,
                                    errorCode, errorMsg);
                            Toast.makeText(MainActivity.this, text,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        // Clearing isQTValid makes doSdkPay refuse further payments until a new
                        // login reaches getUserInfo, which is why login is reopened right away.
                        case 4009911:
                            // QT无效
                            isQTValid = false;
                            Toast.makeText(MainActivity.this,
                                    R.string.qt_invalid, Toast.LENGTH_SHORT).show();
                            doSdkLogin(false);
                            break;
                        case 4010201:
                            // access token无效
                            isAccessTokenValid = false;
                            Toast.makeText(MainActivity.this,
                                    R.string.access_token_invalid,
                                    Toast.LENGTH_SHORT).show();
                            doSdkLogin(false);
                            break;
                        // Any other code is accepted as parsed, with no toast and no state change.
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!isCallbackParseOk) {
                    Toast.makeText(
                            MainActivity.this,
                            getString(R.string.data_format_error),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * 处理360平台退出界面回调
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        // A "which" of 2 finishes the activity and ends the process. Any other value, including a
        // missing one read as 0, goes back to the game, and reopens login first if no login has
        // succeeded. Null data, or data that isn't JSON, does nothing beyond the printed stack
        // trace.
        @Override
        public void onFinished(String data) {
            if (null != data) {
                try {
                    if (new JSONObject(data).optInt("which") == 2) {
                        MainActivity.this.finish();
                        System.exit(0);

                    } else {
                        // 未登录时重新调起登录
                        if(!isLogin) {
                            otherLogin();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };


    //登陆界面配置
    @Override
    protected TPLoginBean getTPLoginBean() {
        // The bean's doAuth hook starts the 360 login; beforeAuth does nothing and afterAuth only
        // logs the errno.
        TPLoginBean bean = new TPLoginBean();
        bean.setTitle("oppo登陆");
        bean.setListener(new UserListener() {
            @Override
            public void beforeAuth() {

            }

            @Override
            public void doAuth() {
                otherLogin();
            }

            @Override
            public void afterAuth(RetRecord retRecord) {
                Log.i(TAG, "登陆"+retRecord.getErrno());
            }
        });
        return bean;
    }

    @Override
    protected String getGameUrl() {
        // Also assigns the inherited mHomeUrl, which doPlatformLogin passes with api_token to
        // LibSysUtils.FormatString to build the URL it loads.
        mHomeUrl = "https://game-host.example/hero_android/public/client/?code={1}";
        return mHomeUrl;
    }

    @Override
    protected void onOtherCreate(Bundle savedInstanceState) {
        // Registers mSDKCallback with Matrix; its 2091 branch is what starts the first login.
        Matrix.setActivity(this, mSDKCallback, false);
    }

    @Override
    protected LoginMode getLoginMode() {
        return LoginMode.THIRDPARTY;
    }

    @Override
    protected void executeOtherLogin() {
        // Login opens only after the permission request succeeds; see startCheckPermission.
        startCheckPermission();
    }

    /**
     * Requests six permission groups at once. On success the 360 login opens; on failure login
     * isn't retried here, and only a permanently denied permission shows the settings dialog.
     */
    private void startCheckPermission() {
        checkPermissions(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                otherLogin();
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                // 是否有不再提示并拒绝的权限。
                if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                    // 用AndPermission默认的提示语。
                    AndPermission.defaultSettingDialog(MainActivity.this, REQUEST_CODE_SETTING).show();
                }
            }
        }, Permission.STORAGE, Permission.PHONE, Permission.SMS, Permission.MICROPHONE, Permission.CONTACTS,
                Permission.LOCATION);
    }

    @Override
    protected void afterInitView(TPLoginBean bean) {
        // The interface is exposed to page scripts as the global object "android".
        this.getX5WebView().addJavascriptInterface(new JsBridge(this), "android");
        setWebViewFinishListener(new WebViewFinishListener() {
            @Override
            public void onFinish() {
                // Runs each time the page finishes loading. login_str is the FG login response set
                // in doPlatformLogin; before any login it is null, String.valueOf turns it into
                // "null", and the page receives the string 'null'.
                getX5WebView().loadUrl("javascript:window.platform.anLogin(" + toJsStringLiteral(login_str) + ")");
            }
        });
    }

    @Override
    protected void onOtherResume() {
        Matrix.onResume(this);
        // The game's music is turned back on through page script on resume and off again in
        // onOtherPause.
        getX5WebView().loadUrl("javascript:window.SdkOpenMusicAc()");
    }

    @Override
    protected void onOtherPause() {
        Matrix.onPause(this);
        getX5WebView().loadUrl("javascript:window.SdkCloseMusicAc()");
    }

    @Override
    protected void onOtherStop() {
        Matrix.onStop(this);
    }

    @Override
    protected void onOtherDestroy() {
        Matrix.destroy(this);
    }

    @Override
    protected void onOtherStart() {
        Matrix.onStart(this);
    }

    @Override
    protected boolean onOtherKeyUp(int keyCode, KeyEvent event) {
        // Returning false leaves key-up events unconsumed.
        return false;
    }

    /**
     * Opens the 360 quit dialog in portrait; its choice is handled in mQuitCallback.
     */
    private void otherOnExit(){
        //退出功能
        doSdkQuit(false);
    }

    /**
     * HOME only pauses music and isn't consumed. BACK is consumed and opens the quit dialog. Every
     * other key returns false.
     */
    @Override
    protected boolean onOtherKeyDown(int keyCode, KeyEvent event) {
        //如果是HOME
        if(keyCode==KeyEvent.KEYCODE_HOME){
            getX5WebView().loadUrl("javascript:window.SdkCloseMusicAc()");
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            otherOnExit();
            return true;
        }
        return false;
    }

    /**
     * Left empty because BACK is already consumed in onOtherKeyDown.
     */
    @Override
    protected void onOtherBackPressed() {

    }

    @Override
    protected void onOtherActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to Matrix so its ContainerActivity screens get their
        // results.
        Matrix.onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    protected void onOtherRestart() {
        Matrix.onRestart(this);
    }

    @Override
    protected void onOtherNewIntent(Intent intent) {
        Matrix.onNewIntent(this,intent);
    }

    /**
     * Null input is ignored. An existing roleInfo is reused, so fields not set here, such as party
     * name and vip, keep what they held before. Missing keys become "" through optString.
     */
    public void uploadUserInfo(JSONObject role_obj) {
        if (role_obj != null) {
            try {

                if(roleInfo==null){
                    roleInfo = new GameRoleInfo();
                }

                roleInfo.setServerId(role_obj.optString("serverId"));
                roleInfo.setServerName(role_obj.optString("serverName"));
                roleInfo.setRoleId(role_obj.optString("roleId"));
                roleInfo.setRoleName(role_obj.optString("roleName"));


                // A missing or empty level becomes "1". For example {"level":""} gives "1", and
                // {"level":5} gives "5" because optString converts numbers.
                String level=role_obj.optString("level");
                if(level.equals("")){
                    level="1";
                }

                roleInfo.setLevel(level);
                // The flag is set before the upload call, so it stays true even if the upload
                // throws.
                isUploadRoleInfo = true;
                // doSdkUploadRoleInfoByCP dereferences mQihooUserInfo. If this is called before a
                // login, the resulting exception is caught below and logged, and nothing is
                // reported.
                doSdkUploadRoleInfoByCP();
            }catch (Exception e){
                this.logError("360平台上传角色信息失败:"+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void logError(String msg){
        Log.e(TAG,"**************** "+msg+" ***************");
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * Set only by platformLoginSuccess, from the "username" field.
     */
    private String fg_loginId;
    private GameRoleInfo roleInfo;
    private boolean isUploadRoleInfo = false;
    /**
     * Set true by any non-cancelled login or switch callback, even when token parsing then fails;
     * mQuitCallback reads it to decide whether to reopen login.
     */
    private boolean isLogin = false;

    //支付
    private void otherPay(JSONObject  data_obj){
        // Pays in portrait with function code 1025, using the order data returned by getFGOrder.
        doSdkPay(mQihooUserInfo,false,1025,data_obj);
    }

    @Override
    public void pay(String order_str) {

        // Empty input and input that isn't JSON both end with the same "payment parameters" toast.
        if (!LibSysUtils.isEmpty(order_str)) {

            String order_no = null;
            try {
                JSONObject order_obj = new JSONObject(order_str);
                order_no = order_obj.optString("order_no");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // optString returns "" for a missing order_no. order_no stays null only when order_str
            // is not valid JSON.
            if (order_no != null) {

                // The first listener starts the 360 pay screen only on errno 1001; other errnos
                // are dropped. The second listener reports the order result.
                FGSDKApi.getFGOrder(order_no, ePay.QIHOOPAY, new PayListener() {
                    @Override
                    public void onPay(RetRecord rr) {
                        if (rr != null) {
                            switch (rr.getErrno()) {
                                case 1001:
                                    JSONObject data_obj = rr.getData();
                                    otherPay(data_obj);
                                    break;
                            }
                        }
                    }
                },new PayListener() {
                    @Override
                    public void onPay(RetRecord rr) {
                        // A null RetRecord, or a status that can't be read, leaves the message
                        // empty, and an empty toast is still shown.
                        String pay_result_msg = "";
                        if (rr != null) {
                            switch (rr.getErrno()) {
                                case 1001:
                                    try {
                                        JSONObject res_data_obj = rr.getData();
                                        int order_status = res_data_obj.getInt("status");
                                        // Status 1 maps to success, 2 to failure, and any other
                                        // value to an undefined-state message.
                                        switch (order_status) {
                                            case 1:
                                                pay_result_msg = "支付成功";
                                                break;
                                            case 2:
                                                pay_result_msg = "支付失败";
                                                break;
                                            default:
                                                pay_result_msg = "未定义的支付状态";
                                                break;
                                        }
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    pay_result_msg = rr.getMessage();
                                    break;
                            }
                        }

                        // runOnUiThread posts the toast to the UI thread whichever thread the
                        // listener runs on.
                        final String final_msg = pay_result_msg;
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this,final_msg,Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

            }else{
                Toast.makeText(MainActivity.this,"支付参数异常，请联系客服",Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this,"支付参数异常，请联系客服",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The login_str argument is ignored; every call just opens the 360 login.
     */
    @Override
    public void showLogin(String login_str) {
        otherLogin();
    }

    //登录操作
    public void otherLogin() {
        // The orientation follows the current screen.
        doSdkLogin(Utils.isScreenLandscape(MainActivity.this));
    }

    //平台登陆成功
    private void platformLoginSuccess(JSONObject userInfo_obj){
        // Stores the "username" field, "" when it is missing, in fg_loginId.
        fg_loginId = userInfo_obj.optString("username");
    }

    /**
     * userInfo_obj, api_token and login_str hold the data of the latest successful FG login and
     * are replaced by the next one.
     */
    private JSONObject userInfo_obj;
    private String api_token;
    private String login_str;
    /**
     * Needs a non-null mQihooUserInfo, which getUserInfo sets right before calling here. Sends its
     * id, name and avatar to FGSDKApi.login. On errno 1001 it loads the game URL built with
     * api_token. Any other errno closes the loading dialog and offers a retry button that calls
     * this method again, with no limit on retries.
     */
    private void doPlatformLogin(){
        LoginBean loginBean=new LoginBean();
        loginBean.setOpenid(mQihooUserInfo.getId());
        loginBean.setNickname(mQihooUserInfo.getName());
        loginBean.setHeadico(mQihooUserInfo.getAvatar());
        FGSDKApi.login(eLogin.QIHOO, loginBean, new UserListener() {
            @Override
            public void afterAuth(RetRecord rr) {
                switch (rr.getErrno()) {
                    case 1001:
                        userInfo_obj = rr.getData();
                        // A missing api_token becomes "", and the URL is built with an empty
                        // token.
                        api_token = rr.getData().optString("api_token");
                        login_str = rr.getData().toString();
                        getX5WebView().loadUrl(LibSysUtils.FormatString(mHomeUrl,api_token));
                        break;
                    default:
                        MainActivity.this.getDialogUtils().closeDialog(MainActivity.this);
                        FGSDKApi.showSimpleButtonDialog(rr.getMessage(), "重新登陆", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FGSDKApi.dialogDismiss();
                                MainActivity.this.doPlatformLogin();
                            }
                        });
                        break;
                }
            }

            @Override
            public void beforeAuth() {

            }

            @Override
            public void doAuth() {

            }
        });
    }



    /**
     * A null listener falls back to permissionListener. When a rationale is due, its dialog's
     * cancel button ends the whole process, so refusing the rationale closes the app.
     */
    public void checkPermissions(@Nullable PermissionListener listener, @NonNull String[]... permissions) {
        if (listener == null) listener = permissionListener;
        AndPermission.with(this)
                .permission(permissions)
                .callback(listener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        RationaleDialog rationaleDialog = AndPermission.rationaleDialog(MainActivity.this, rationale);
                        rationaleDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });

                        rationaleDialog.show();
                    }
                })
                .start();
    }



    /**
     * 调用登录接口
     *
     * @param isLandScape 是否横屏
     */
    protected void doSdkLogin(boolean isLandScape) {
        // Function code 257 opens the login screen; the result always goes to mLoginCallback. It
        // is called from the init callback, the quit callback, and the two token-invalid branches.
        Intent intent = getLoginIntent(isLandScape);
        Matrix.execute(this, intent, mLoginCallback);
    }

    /**
     * 判断当前是否横屏
     *
     * @param context 当前Activity
     * @return 是否横屏
     */
    protected boolean getLandscape(Context context) {
        // A null context gives false; otherwise the orientation is read from this activity's
        // resources, not from the context passed in.
        boolean isLandScape = false;
        if (null != context) {
            isLandScape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return isLandScape;
    }

    /**
     * 游戏调用360接口切换账号
     *
     * @param isLandScape
     */
    protected void doSdkSwitchAccount(boolean isLandScape) {
        // Function code 258 opens the switch screen; its result goes to mAccountSwitchCallback.
        Intent intent = getSwitchAccountIntent(isLandScape);
        Matrix.invokeActivity(this, intent, this.mAccountSwitchCallback);
    }

    /**
     * 获取调用360切换账号的Intent
     *
     * @param isLandScape
     * @return
     */
    private Intent getSwitchAccountIntent(boolean isLandScape) {
        // The auto-login option is hidden on the switch screen.
        Intent intent = new Intent(this, ContainerActivity.class);
        // 是否显示自动登录界面
        intent.putExtra("show_autologin_switch", false);
        // 是否横屏显示
        intent.putExtra("screen_orientation", isLandScape);
        // 调用360界面类型，切换账号
        intent.putExtra("function_code", 258);
        return intent;
    }

    /**
     * 是否是主动放弃登录
     *
     * @param data
     * @return boolean
     */
    private boolean isCancelLogin(String data) {
        // Only an errno of -1, or a missing errno that defaults to -1, counts as cancel, and then
        // the raw data is toasted. For example {} gives true and {"errno":0} gives false. Null or
        // non-JSON data throws and returns false, so it is treated as success and then fails at
        // token parsing.
        try {
            JSONObject jo = new JSONObject(data);
            int errno = jo.optInt("errno", -1);
            boolean isCancel = false;
            if (-1 == errno) {
                isCancel = true;
                Toast.makeText(MainActivity.this, data, Toast.LENGTH_LONG)
                        .show();

            }
            return isCancel;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 从json中解析出access_token
     *
     * @param res
     * @return
     */
    private String parseAccessTokenFromLoginResult(String res) {
        // Expects {"data":{"access_token":"..."}}. Non-JSON input, a missing data object or a
        // missing access_token all give null.
        String accessToken = null;
        try {
            JSONObject loginDataJson = new JSONObject(res);
            JSONObject dataItem = loginDataJson.getJSONObject("data");
            accessToken = dataItem.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * 获取启动360登录界面的Intent
     *
     * @param isLandScape 是否横屏
     * @return Intent
     */
    private Intent getLoginIntent(boolean isLandScape) {
        // Function code 257 with autologin_noui false.
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("function_code", 257);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("autologin_noui", false);
        return intent;
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {

        // Resetting both flags here means a fresh login clears any invalid marks left by
        // mPayCallback. postRequest returns the body directly, so the caller waits until the
        // request ends.
        isAccessTokenValid = true;
        isQTValid = true;

        JSONObject params_obj = new JSONObject();
        try {
            params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            params_obj.put("access_token", mAccessToken);
            // The sign covers sdkappid and access_token with "&key=" and the app key appended, so
            // it must be computed after those two puts. A null mAccessToken makes JSONObject.put
            // remove that key, so neither the sign nor the post carries it.
            params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj)+"&key="+FGSDKApi.getConfig("FG_APP_KEY")));

            boolean is_success = false;
            String response_str = HttpConnectionUtil.getHttp().postRequest(QihooConfig.QIHOO_GET_USER_INFO_URL, params_obj);
            if (!LibSysUtils.isEmpty(response_str)) {
                JSONObject body_obj = new JSONObject(response_str);
                // Only errno 1001 is success. Any other errno, or an empty response, shows a retry
                // or exit dialog, and retry simply calls getUserInfo again.
                switch (body_obj.optInt("errno")){
                    case 1001:
                        mQihooUserInfo = QihooUserInfo.parseJson(body_obj.optString("data"));
                        doPlatformLogin();
                        is_success = true;
                        break;
                }
            }
            if(!is_success) {
                FGSDKApi.showTwoButtonDialog("服务器连接异常!", "重试", "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FGSDKApi.dialogDismiss();
                        getUserInfo();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检测用户的登录信息
     *
     * @param usrinfo
     * @return
     */
    private boolean checkLoginInfo(QihooUserInfo usrinfo) {
        // User info is checked only while Matrix reports online; when offline this always returns
        // true, whatever the user.
        if (Matrix.isOnline()) {
            if (usrinfo == null || !usrinfo.isValid()) {
                Toast.makeText(this, "需要登录才能执行此操作", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }
        return true;
    }

    /**
     * 检测用户的登录信息
     *
     * @param usrinfo
     * @return
     */
    private boolean checkLoginInfo(QihooUserInfo usrinfo, String hint) {
        // Same check as the one-argument version, except that an empty hint falls back to the
        // default message.
        if (Matrix.isOnline()) {
            if (usrinfo == null || !usrinfo.isValid()) {
                Toast.makeText(this,
                        TextUtils.isEmpty(hint) ? "需要登录才能执行此操作" : hint,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 进入支付界面
     *
     * @param usrinfo      用户信息
     * @param isLandScape  是否为横屏显示
     * @param functionCode 支付时的类型，用来区分是自定义的还是原接口的
     */
    protected void doSdkPay(QihooUserInfo usrinfo, boolean isLandScape,
                            int functionCode, JSONObject pay_obj) {
        // The checks run in order: a logged-in user (online only), a valid access token, then a
        // valid QT. Either invalid flag shows a toast and reopens login instead of paying.
        if (checkLoginInfo(usrinfo)) {
            if (!isAccessTokenValid) {
                Toast.makeText(MainActivity.this,
                        R.string.access_token_invalid, Toast.LENGTH_SHORT)
                        .show();
                doSdkLogin(false);
            } else if (!isQTValid) {
                Toast.makeText(MainActivity.this, R.string.qt_invalid,
                        Toast.LENGTH_SHORT).show();
                doSdkLogin(false);
            } else {
                // 使用Bundle方式调用SDK
                QihooPayInfo payInfo = getQihooPayInfo(pay_obj, functionCode);
                Intent intent = getPayIntent(isLandScape, payInfo, functionCode);
                intent.putExtra("function_code", functionCode);
                Matrix.invokeActivity(this, intent, mPayCallback);
            }
        }
    }

    /**
     * 退出框调用接口
     *
     * @param isLandScape 是否为横屏显示
     */
    protected void doSdkQuit(boolean isLandScape) {
        // 使用Bundle方式调用SDK
        Bundle bundle = new Bundle();
        // Function code 2050 opens the quit screen, with an empty background-picture value.
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 2050);
        // Bundle传参方法调用360SDK退出界面。
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(this, intent, mQuitCallback);
    }


    /**
     * 通过CP调用360上报游戏数据接口
     */
    protected void doSdkUploadRoleInfoByCP() {

        // Each list holds one empty object, so both toString calls give "[{}]".
        JSONArray balancelist = new JSONArray();
        JSONObject balance = new JSONObject();

        JSONArray friendlist = new JSONArray();
        JSONObject friend = new JSONObject();

        balancelist.put(balance);
        friendlist.put(friend);

        /************
         *      CP调用360SDK接口所需参数；没有获取到的参数填如下类型值。
         *      type:"enterServer"
         *      qid:"0"
         *  zoneid:"0"
         * zonename:"无"
         *   roleid:"0"
         * rolename:"无"
         *professionid:"0"
         *profession:"无"
         *gender:"男"
         *professionroleid:"0"
         *professionrolename:"无"
         *rolelevel:"0"
         *power:"0"
         *vip:"0"
         *balance:[json格式游戏币余额]
         partyid:"0"
         partyname:"无"
         partyroleid:"0"
         partyrolename:"无"
         friendlist:[json格式好友列表],
         ranking:"0"
         */
        HashMap<String, String> eventParamsMap = new HashMap<String, String>();

        JSONObject obj = new JSONObject();


        // These fixed values match the fallbacks listed above for data the game doesn't provide.
        String partyid = "0", professionid = "0", profession = "无", gender = "男";
        String partyroleid = "0", partyrolename = "无";
        String power = "0";
        String vip = "0";
        try {

            obj.put("type", "enterServer"); //为CP提供的静态数据，用来区分CP调用不同的接口方法。
            // A null mQihooUserInfo or roleInfo throws NullPointerException, which this
            // JSONException catch doesn't handle, so it reaches the caller.
            obj.put("qid", mQihooUserInfo.getId()); //360账号qid
            obj.put("zoneid", roleInfo.getServerId());//服务器ID，如果不可获取填"0"
            obj.put("zonename", roleInfo.getServerName());//服务器名称，如果不可获取填"无"
            obj.put("roleid", roleInfo.getRoleId());//角色id
            obj.put("rolename", roleInfo.getRoleName());//角色名
            obj.put("partyid", partyid);//游戏帮派id。如果不可获取填"0"
            // uploadUserInfo never sets party name or vip, so these fields carry whatever roleInfo
            // already held.
            obj.put("partyname", roleInfo.getPartyName());//游戏帮派名称。如果不可获取填"无"
            obj.put("professionid", professionid);//门派id。如果不可获取填"0"
            obj.put("profession", profession);//门派名称。如果不可获取填"无"
            obj.put("gender", gender);//性别。如果不可获取填"男"
            obj.put("partyroleid", partyroleid);//游戏帮派角色。如果不可获取填"0"
            obj.put("partyrolename", partyrolename);//游戏帮派角色名。如果不可获取填"无"
            obj.put("rolelevel", roleInfo.getLevel());//角色等级。如果不可获取填"0"
            obj.put("power", power);
            obj.put("vip", vip);
            // balance and friendlist are stored as JSON text, not as nested arrays.
            obj.put("balance", balancelist.toString());//游戏币余额，如果不可获取填无数据，但必须是合法json格式，例如：[{count:60,way:"gold"}]
            obj.put("friendlist", friendlist.toString());//好友列表，如果不可获取，填无数据，但必须是合法json格式
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /******
         *
         *   SDK调用360SDK接口所需参数，没有获取到的参数填如下类型值。
         *   type:"enterServer"
         *   zoneid:"0"
         *   zonename:"无"
         *   roleid:"0"
         *   rolename:"无"
         *   professionid:"0"
         *   profession:"无"
         *   gender:"男"
         *   professionroleid:"0"
         *   professionrolename:"无"
         *   rolelevel:"0"
         *   power:"0"
         *   vip:"0"
         *   balance:[json格式游戏币余额]
         partyid:"0"
         partyname:"无"
         partyroleid:"0"
         partyrolename:"无"
         friendlist:[json格式好友列表]
         ranking:""
         */
        eventParamsMap.put("type", "enterServer");
        // Unlike obj, this map has professionroleid, professionrolename and ranking but no qid.
        eventParamsMap.put("zoneid", roleInfo.getServerId());
        eventParamsMap.put("zonename", roleInfo.getServerName());
        eventParamsMap.put("roleid", roleInfo.getRoleId());
        eventParamsMap.put("rolename", roleInfo.getRoleName());
        eventParamsMap.put("professionid", professionid);
        eventParamsMap.put("profession", profession);
        eventParamsMap.put("gender", gender);
        eventParamsMap.put("professionroleid", "0");
        eventParamsMap.put("professionrolename", "无");
        eventParamsMap.put("rolelevel", roleInfo.getLevel());
        eventParamsMap.put("power", power);
        eventParamsMap.put("vip", vip);
        eventParamsMap.put("balance", balancelist.toString());
        eventParamsMap.put("partyid", partyid);
        eventParamsMap.put("partyname", roleInfo.getPartyName());
        eventParamsMap.put("partyroleid", partyroleid);
        eventParamsMap.put("partyrolename", partyrolename);
        eventParamsMap.put("friendlist", friendlist.toString());
        eventParamsMap.put("ranking", "");
        // The same role data goes to Matrix as a stat event and is then posted to the FG server by
        // notifyUploadRole.
        Matrix.statEventInfo(this.getApplicationContext(), eventParamsMap);

        notifyUploadRole(obj);
        isUploadRoleInfo = true;
    }

    /**
     * Reads mAccessToken and mQihooUserInfo from the current login. The functionCode argument
     * isn't read here.
     */
    protected QihooPayInfo getQihooPayInfo(JSONObject pay_obj, int functionCode) {
        QihooPayInfo qihooPay = new QihooPayInfo();
        qihooPay.setAccessToken(mAccessToken);
        qihooPay.setQihooUserId(mQihooUserInfo.getId());
        // money is in yuan and amount is a whole number of fen. For example, money 19.99 gives
        // "1999" and money 6 gives "600". A missing money gives "0".
        qihooPay.setMoneyAmount(Math.round(pay_obj.optDouble("money")*100)+"");
        qihooPay.setExchangeRate("1");
        qihooPay.setProductName(pay_obj.optString("goodsname"));
        // The product id is "qihoo" plus the current time in milliseconds, so it differs between
        // calls made in different milliseconds.
        qihooPay.setProductId("qihoo"+System.currentTimeMillis());
        // The notify address is the FG domain, a fixed path, and the SDK app id from config.
        qihooPay.setNotifyUri(Constants.DOMAIN_URL+"/api/pay/notify/qihoopay/"+FGSDKApi.getConfig("SDK_APP_ID"));
        qihooPay.setAppName("英雄大战外星人");
        qihooPay.setAppUserName(mQihooUserInfo.getName());
        qihooPay.setAppUserId(mQihooUserInfo.getId());
        qihooPay.setAppExt1("支付测试");
        qihooPay.setAppExt2("");
        qihooPay.setAppOrderId(pay_obj.optString("order_no"));
        return qihooPay;
    }


    /**
     * 封装支付信息的Intent
     *
     * @param pay 支付信息
     */
    protected Intent getPayIntent(boolean isLandScape, QihooPayInfo pay,
                                  int functionCode) {
        // 使用Bundle传参的方法调用360SDK
        Bundle bundle = new Bundle();
        // Needs a non-null roleInfo, which only uploadUserInfo creates. Amount is the fen string
        // from getQihooPayInfo. Grade and balance are sent as fixed zeros, and EXCHANGE_RATE is
        // fixed at 100.
        bundle.putBoolean("screen_orientation", isLandScape);
        // 360账号id
        bundle.putString("qihoo_user_id",
                pay.getQihooUserId());
        // 此次消费的金额，单位为分
        bundle.putString("amount", pay.getMoneyAmount());
        // 所购商品的名称
        bundle.putString("product_name",
                pay.getProductName());
        // 购买商品的商品id
        bundle.putString("product_id", pay.getProductId());
        // 360服务器通知应用的url地址
        bundle.putString("notify_uri",
                pay.getNotifyUri());
        // 应用名称
        bundle.putString("app_name", pay.getAppName());
        // 应用用户名
        bundle.putString("app_user_name",
                pay.getAppUserName());
        // 应用的用户id
        bundle.putString("app_user_id",
                pay.getAppUserId());
        // 应用的扩展信息1，支付结果通知时回传给应用
        bundle.putString("app_ext_1", pay.getAppExt1());
        // 应用的扩展信息2，支付结果通知时回传给应用
        bundle.putString("app_ext_2", pay.getAppExt2());
        // 应用的订单id,即CP的订单号
        bundle.putString("app_order_id",
                pay.getAppOrderId());

        bundle.putInt("function_code", functionCode);
        bundle.putInt("PRODUCT_COUNT", 1);
        // 游戏分区id
        bundle.putString("SERVER_ID", roleInfo.getServerId());
        bundle.putString("SERVER_NAME", roleInfo.getServerName());
        // 与人民币1元兑换的游戏币数额。
        bundle.putInt("EXCHANGE_RATE", 100);
        // 游戏内货币名称
        bundle.putString("GAMEMONEY_NAME", "钻石");
        // 角色id
        bundle.putString("ROLE_ID", roleInfo.getRoleId());
        // 角色名称
        bundle.putString("ROLE_NAME", roleInfo.getRoleName());
        // 角色等级
        bundle.putInt("ROLE_GRADE", 0);
        // 角色余额
        bundle.putInt("ROLE_BALANCE", 0);
        //VIP等级
        bundle.putString("ROLE_VIP", roleInfo.getVip());
        //所属帮派
        bundle.putString("ROLE_USERPARTY", roleInfo.getPartyName());

        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * A null role posts nothing. The post runs on the caller's thread and its response is ignored;
     * a JSONException still posts whatever fields were put before it.
     */
    private void notifyUploadRole(JSONObject role_obj) {
        JSONObject params_obj = new JSONObject();
        if(role_obj!=null) {
            try {
                params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                params_obj.put("role", role_obj);
                // The sign covers the fields put so far, sdkappid and role. It must stay the last
                // put, or the signed string would not match the posted fields.
                params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj)+"&key="+FGSDKApi.getConfig("FG_APP_KEY")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpConnectionUtil.getHttp().postRequest(Constants.DOMAIN_URL+"/api/appsdk/qihoorolesend", params_obj);
        }
    }


    /**
     * Only the ordinal reaches page script, so FAIL is sent as 0 and SUCCESS as 1; reordering the
     * constants changes the values the page receives.
     */
    private enum LoadVideoStatus {
        FAIL,
        SUCCESS
    }

    /**
     * Always reports a failed video: it shows the "no video" dialog with the value 2000 and calls
     * shareVideoCall(0).
     */
    public void showRewardVideo() {
            getDialogUtils().showRunMThreadDialog(this, "暂无视频", 2000);
            getX5WebView().callJs("window.platform.shareVideoCall(" + LoadVideoStatus.FAIL.ordinal() + ")");
    }
}

/*
 * Logs in as the app does at start, takes the JsBridge object the activity registered on the
 * WebView under "android", and uploads a level-30 role before every test. Each test then calls the
 * bridge as the page would and checks what followed: roles recorded by FGServer, Matrix's stat
 * event and last intent, toasts and dialogs. The tests call the bridge on the main thread, where
 * runOnUiThread runs the action at once, so results can be checked right after each call.
 */
package com.raldania.herovsalien.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.fivegame.fgsdk.module.e.Constants;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.raldania.herovsalien.qihoo.jsbridge.JsBridge;
import com.raldania.herovsalien.qihoo.ui.MainActivity;

import fgserver.FGServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's calls on window.android, after the player logged in. */
public class JsBridgeTest extends GameTestBase {
    /**
     * The JSON is left open: tests close it with ",\"level\":\"30\"}" or with just "}" to send the
     * same role without a level.
     */
    private static final String ROLE = "{\"serverId\":\"7\",\"serverName\":\"七区\",\"roleId\":\"r9\",\"roleName\":\"勇者\"";
    private MainActivity activity;
    private JsBridge page;

    @Before
    public void logIn() throws Exception {
        activity = create().start().resume().get();
        page = (JsBridge) shadowOf(activity.getX5WebView()).getJavascriptInterface("android");
        // Uploads role r9 before every test; the pay tests expect it back as ROLE_ID.
        page.uploadUserInfo(ROLE + ",\"level\":\"30\"}");
    }

    /**
     * Creates an FG order of 19.99 for 钻石, has the bridge pay it and returns the function code of
     * the last 360 intent: in these tests 1025 is the pay screen, 257 login and 2050 the quit
     * dialog.
     */
    private int payOrder() throws Exception {
        page.pay("{\"order_no\":\"" + FGServer.createOrder("19.99", "钻石") + "\"}");
        return Matrix.lastIntent.getIntExtra("function_code", 0);
    }

    @Test
    public void roleUploadReachesServerAndMatrixWithItsLevel() throws Exception {
        JSONObject role = FGServer.roles.get(FGServer.roles.size() - 1);
        assertEquals("r9", role.getString("roleid"));
        assertEquals("30", role.getString("rolelevel"));
        assertEquals("30", Matrix.statEvent.get("rolelevel"));
        // Without a level field the upload falls back to "1", both on FGServer and in Matrix's
        // stat event.
        page.uploadUserInfo(ROLE + "}");
        assertEquals("1", FGServer.roles.get(FGServer.roles.size() - 1).getString("rolelevel"));
        assertEquals("1", Matrix.statEvent.get("rolelevel"));
    }

    @Test
    public void paidOrderOpens360PayThenShowsSuccess() throws Exception {
        Matrix.setAnswer(1025, "{\"error_code\":0,\"error_msg\":\"成功\"}");
        assertEquals(1025, payOrder());
        Bundle pay = Matrix.lastIntent.getExtras();
        // 19.99 yuan becomes "1999" fen.
        assertEquals("1999", pay.getString("amount")); // in fen
        assertEquals(Constants.DOMAIN_URL + "/api/pay/notify/qihoopay/209716", pay.getString("notify_uri"));
        assertEquals("360001", pay.getString("qihoo_user_id"));
        assertEquals("r9", pay.getString("ROLE_ID"));
        // The result toast joins error_code and error_msg; the success toast comes after it.
        assertTrue(ShadowToast.showedToast("支付结果：0，成功"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidOrderShowsCodeAndFailure() throws Exception {
        payOrder();
        // With no answer scripted, the pay result is code 1, read as unpaid.
        assertTrue(ShadowToast.showedToast("支付结果：1，未支付"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidTokenOrQtLogsInAgainAndBlocksPayUntilThen() throws Exception {
        for (int code : new int[] {4010201, 4009911}) {
            // 4010201 expects the access-token hint and 4009911 the qt hint; both then follow the
            // same path.
            String hint = activity.getString(code == 4010201 ? R.string.access_token_invalid : R.string.qt_invalid);
            Matrix.setAnswer(1025, "{\"error_code\":" + code + "}");
            Matrix.setAnswer(257, "{\"errno\":-1}"); // the player closes the new login
            payOrder();
            assertTrue(ShadowToast.showedToast(hint));
            // Resets toasts so the next check sees only the second pay attempt.
            ShadowToast.reset();
            Matrix.setAnswer(257, "{\"errno\":-1}");
            // With the new login cancelled again, pay does not reach 1025; the last intent is 2050
            // and the hint shows again.
            assertEquals(2050, payOrder());
            assertTrue(ShadowToast.showedToast(hint));
            page.showLogin("");
            // A page login with the default answer restores the user, so pay opens 1025 again.
            assertEquals(1025, payOrder());
        }
    }

    @Test
    public void payAnswerNotJsonShowsFormatError() throws Exception {
        Matrix.setAnswer(1025, "not json");
        payOrder();
        assertTrue(ShadowToast.showedToast("数据格式错误"));
    }

    @Test
    public void badPayInputAndMissingUserAreRefused() throws Exception {
        // Malformed JSON and empty input are both refused, one toast each.
        page.pay("not json");
        page.pay("");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("支付参数异常，请联系客服", ShadowToast.getTextOfLatestToast());
        // The forged token is refused by FGServer, so no 360 user is set and pay opens login (257)
        // instead.
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":{\"access_token\":\"forged\"}}");
        page.showLogin("");
        assertEquals(257, payOrder());
        assertTrue(ShadowToast.showedToast("需要登录才能执行此操作"));
    }

    @Test
    public void pageLoginLoadsTheGameAgain() {
        String url = lastUrl(activity);
        page.showLogin("");
        assertEquals(257, Matrix.lastIntent.getIntExtra("function_code", 0));
        assertTrue(lastUrl(activity).startsWith(GAME_URL));
        // The reload uses a new code, so the URL differs from the first one.
        assertFalse(url.equals(lastUrl(activity)));
    }

    @Test
    public void rewardVideoShowsNoVideoAndTellsThePage() {
        page.showRewardVideo();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂无视频", dialogMessage());
        assertTrue(dialog.isShowing());
        assertEquals("window.platform.shareVideoCall(0)", shadowOf(activity.getX5WebView()).getLastEvaluatedJavascript());
        // The dialog closes itself after 2000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(dialog.isShowing());
    }
}

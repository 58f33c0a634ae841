/*
 * Drives MainActivity from creation through the 360 login and FG login to the game page, then
 * through failed logins, account switch, back key, lifecycle and the extra login button. Outcomes
 * are read from the WebView's last URL, toasts, the latest alert dialog, Matrix's recorded intents
 * and lifecycle calls, and exits caught by assertExits. 360 answers are scripted with
 * Matrix.setAnswer before create, so they apply to the start-up login.
 */
package com.raldania.herovsalien.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.raldania.herovsalien.qihoo.ui.MainActivity;
import com.raldania.herovsalien.qihoo.wxapi.WXEntryActivity;

import fgserver.FGServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends GameTestBase {

    @Test
    public void startLoadsGameUrlWithApiTokenThenAnLogin() throws Exception {
        ActivityController<MainActivity> controller = create();
        MainActivity activity = controller.get();
        String url = lastUrl(activity);
        // The game URL is GAME_URL plus a 32-digit lowercase hex code.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(GAME_URL) + "[0-9a-f]{32}"));
        controller.start().resume();
        pageFinished(activity);
        assertTrue(lastUrl(activity).startsWith("javascript:window.platform.anLogin('"));
        // Once the page has loaded, the page is told to run anLogin with the same code.
        assertTrue(lastUrl(activity).contains(url.substring(GAME_URL.length())));
    }

    @Test
    public void cancelledLoginOpensQuitDialogThenLoginAgain() throws Exception {
        Matrix.setAnswer(257, "{\"errno\":-1}");
        MainActivity activity = create().get();
        // The raw login answer is shown as a toast; the game URL loading afterwards means a
        // further login went through.
        assertTrue(ShadowToast.showedToast("{\"errno\":-1}"));
        assertTrue(lastUrl(activity).startsWith(GAME_URL));
    }

    @Test
    public void loginWithoutTokenShowsToast() throws Exception {
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":{}}");
        // Without an access_token nothing is loaded, so the last URL is null.
        assertEquals(null, lastUrl(create().get()));
        assertTrue(ShadowToast.showedToast("get access_token failed!"));
    }

    @Test
    public void refusedUserInfoOffersRetryAndExit() throws Exception {
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":{\"access_token\":\"forged\"}}");
        MainActivity activity = create().get();
        assertEquals("服务器连接异常!", dialogMessage());
        // Retry repeats the refused request and shows the same dialog; the negative button then
        // exits and finishes the activity.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("服务器连接异常!", dialogMessage());
        assertExits(() -> click(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerRetryLogsIn() throws Exception {
        FGServer.stop();
        MainActivity activity = create().get();
        assertEquals("服务器连接异常!", dialogMessage());
        // The server is back before the retry, so the positive button logs in and loads the game.
        FGServer.start();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(lastUrl(activity).startsWith(GAME_URL));
    }

    @Test
    public void refusedFgLoginRetryLogsIn() throws Exception {
        FGServer.banned.add("360001");
        MainActivity activity = create().get();
        // Cleared right after create: the dialog text comes from the ban, and the retry finds the
        // account usable.
        FGServer.banned.clear();
        assertEquals("账号已被封禁", dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(lastUrl(activity).startsWith(GAME_URL));
    }

    @Test
    public void accountSwitchLogsInTheNewUser() throws Exception {
        MainActivity activity = create().get();
        String firstUrl = lastUrl(activity);
        Matrix.player = "360002";
        // Fires the switch callback (258); the new player gets a new game URL and, once the page
        // loads, anLogin names 360002.
        Matrix.fireCallBack(258);
        assertEquals(258, Matrix.lastIntent.getIntExtra("function_code", 0));
        assertTrue(lastUrl(activity).startsWith(GAME_URL));
        assertFalse(lastUrl(activity).equals(firstUrl));
        pageFinished(activity);
        assertTrue(lastUrl(activity).contains("360002"));
    }

    @Test
    public void backKeyOpensQuitDialogWhich2Ends() throws Exception {
        MainActivity activity = create().get();
        String url = lastUrl(activity);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // logged in: another choice only closes the dialog
        assertEquals(2050, Matrix.lastIntent.getIntExtra("function_code", 0));
        assertEquals(url, lastUrl(activity));
        // Choice 2 ends the app.
        Matrix.setAnswer(2050, "{\"which\":2}");
        assertExits(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesMatrixAndMusicFollowsIt() throws Exception {
        ActivityController<MainActivity> controller = create();
        MainActivity activity = controller.get();
        // Cleared so that only calls from here on are compared with the list below.
        Matrix.lifecycle.clear();
        controller.start().resume();
        assertEquals("javascript:window.SdkOpenMusicAc()", lastUrl(activity));
        controller.pause();
        assertEquals("javascript:window.SdkCloseMusicAc()", lastUrl(activity));
        controller.resume();
        // The home key is not consumed, yet it closes the music.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertEquals("javascript:window.SdkCloseMusicAc()", lastUrl(activity));
        // Request code 1, result code 0 and no data, only to check that the result reaches Matrix.
        shadowOf(activity).callOnActivityResult(1, 0, null);
        controller.pause().stop().restart().newIntent(new Intent()).destroy();
        assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onResume", "onActivityResult", "onPause",
                "onStop", "onRestart", "onStart", "onNewIntent", "destroy"), Matrix.lifecycle);
    }

    @Test
    public void tpLoginButtonLogsInUntilThePageFinishes() throws Exception {
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":{}}");
        MainActivity activity = create().get();
        // The extra login button is the second child of the WebView's parent.
        Button button = (Button) ((ViewGroup) activity.getX5WebView().getParent()).getChildAt(1);
        assertEquals("oppo登陆", button.getText().toString());
        // With no token from the start-up login, the button runs its own login, which loads the
        // game; the page finishing hides the button.
        button.performClick();
        assertTrue(lastUrl(activity).startsWith(GAME_URL));
        pageFinished(activity);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void weChatEntryOpensAndCloses() {
        // The entry activity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent("com.tencent.mm.action")).setup().get().isFinishing());
    }
}

package com.raldania.herovsalien.qihoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.raldania.herovsalien.qihoo.ui.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, run by the README's start command (not part of the default test run): the FG
 * server stand-in runs, the player grants every permission, MainActivity is launched and its main
 * looper runs; then it prints what the player gets.
 */
public class Start extends GameTestBase {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = create();
        System.out.println("WebView loaded: " + lastUrl(controller.get()));
        controller.start().resume();
        pageFinished(controller.get());
        System.out.println("page called: " + lastUrl(controller.get()));
        System.out.println("toasts: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage());
        }
    }
}

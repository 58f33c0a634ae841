/*
 * Runs each test under Robolectric with FGServer started and the 360 player ID set before the test
 * body. The helpers grant the app's declared permissions, create MainActivity and drain its main
 * looper so the queued logins finish. Tests then read the WebView's last URL, fire the
 * page-finished callback, read or click the latest alert dialog and check for an exit. The dialog
 * helpers need a dialog to have been shown.
 */
package com.raldania.herovsalien.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.raldania.herovsalien.qihoo.ui.MainActivity;

import fgserver.FGServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the FG server stand-in; helpers to launch the app as a player who grants every permission. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * The loaded URL is this prefix followed by a code; MainActivityTest expects 32 lowercase hex
     * digits after it.
     */
    protected static final String GAME_URL = "https://game-host.example/hero_android/public/client/?code=";

    @Before
    public void startServer() throws Exception {
        FGServer.start();
        // The ID the 360 login reports; pay tests expect it as qihoo_user_id, and a test may
        // change it before an account switch.
        Matrix.player = "360001";
    }

    protected static void grantAll() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so MainActivity's start-up check passes
        // without opening the permission activity that PermissionTest drives.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Creates MainActivity; the 360 init, login and FG login run on its main looper. */
    protected static ActivityController<MainActivity> create() throws Exception {
        grantAll();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The 360 init and both logins are posted to the main looper; without idling, tests would
        // read state before the logins ran.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    protected static String lastUrl(MainActivity activity) {
        return shadowOf(activity.getX5WebView()).getLastLoadedUrl();
    }

    /** The game page finished loading. */
    protected static void pageFinished(MainActivity activity) {
        // Robolectric loads no page, so onPageFinished is invoked by hand with the last loaded
        // URL.
        shadowOf(activity.getX5WebView()).getWebViewClient().onPageFinished(activity.getX5WebView(), lastUrl(activity));
    }

    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** Runs what should end the app and checks that it called System.exit. */
    @SuppressWarnings("removal")
    protected static void assertExits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // The empty checkPermission lets every other check pass, including restoring the old
        // manager in finally; only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            // fail throws AssertionError, which the SecurityException catch below does not
            // swallow.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit", e.getMessage()); // thrown by checkExit, not by other code
        } finally {
            System.setSecurityManager(old);
        }
    }
}

/*
 * Starts MainActivity without granting permissions, so its start-up check launches AndPermission's
 * PermissionActivity, which the tests build from the started intent and drive by hand. Depending
 * on the rationale flag and the answer, the player gets a rationale dialog whose cancel exits, the
 * 360 login and game page, or a settings dialog. The last test checks which listener is used when
 * null is passed.
 */
package com.raldania.herovsalien.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.raldania.herovsalien.qihoo.ui.MainActivity;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player has not granted the permissions that MainActivity asks for on start. */
public class PermissionTest extends GameTestBase {

    /** Opens the AndPermission activity that the given activity started. */
    private static PermissionActivity openPermissionActivity(Activity from) {
        // Each call takes the next started intent, so repeated calls open the activities in the
        // order they were started.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(from).getNextStartedActivity()).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String latestDialogMessage() {
        // Reads the message view, so it works for the library's dialogs without an AlertDialog
        // shadow.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void deniedBeforeShowsRationaleWhoseCancelEndsTheApp() {
        // Marks storage as denied before, which makes AndPermission show its rationale first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        openPermissionActivity(activity);
        assertEquals(activity.getString(com.yanzhenjie.permission.R.string.permission_message_permission_rationale),
                latestDialogMessage());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertExits(() -> {
            rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling inside the action lets the exit posted by the cancel run while assertExits is
            // watching.
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    /** With no rationale wanted AndPermission requests the permissions from a second PermissionActivity. */
    private static void answerRequest(MainActivity activity, int result) {
        // The first PermissionActivity is opened only to get past it; the second carries the
        // request.
        openPermissionActivity(activity);
        PermissionActivity request = openPermissionActivity(activity);
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        // Every asked permission gets the same result, either all granted or all denied.
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        request.onRequestPermissionsResult(0, asked, results);
    }

    @Test
    public void grantedLeadsTo360Login() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken before answering, to show that the grant triggers a fresh game load.
        String url = lastUrl(activity);
        answerRequest(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(lastUrl(activity).startsWith(GAME_URL));
        assertNotEquals(url, lastUrl(activity));
    }

    @Test
    public void deniedForGoodShowsSettingsDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        answerRequest(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(com.yanzhenjie.permission.R.string.permission_message_permission_failed),
                latestDialogMessage());
    }

    @Test
    public void nullListenerFallsBackToPermissionListener() throws Exception {
        // Permissions are already granted here, so the check succeeds at once and the fallback
        // listener shows its toast.
        MainActivity activity = create().get();
        activity.checkPermissions(null, Permission.STORAGE);
        assertTrue(ShadowToast.showedToast("申请成功"));
    }
}

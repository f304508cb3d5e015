/*
 * Drives PermissionsScreenActivity through its runtime permission requests. open() builds it with
 * the sending screen's class name, runs onCreate and, when that throws, falls back to initScreen
 * before making it visible. Tests give the app the default-dialer role through the TelecomManager
 * shadow, then answer each request with answer(), which grants through the application shadow and
 * reports the results with request code 0. Granting everything runs a background set-up behind a
 * ProgressDialog and reopens the sender in a cleared task; a denial keeps the screen, and the next
 * tap asks only for what is still missing.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telecom.TelecomManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import settings.AppSettings;
import strings.StringDecoder;

/**
 * The permissions screen past its start: the runtime permissions asked after the
 * default-dialer role, granted or denied, and the return to the screen that sent the user.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen, sent by SettingsActivity, built as its onCreate builds it, and shown. */
    private PermissionsScreenActivity open() {
        Intent intent = new Intent();
        // the extra PS reads the sending screen from
        intent.putExtra(StringDecoder.decode(-4145861022911640816L), SettingsActivity.class.getName());
        ActivityController<PermissionsScreenActivity> controller = Robolectric.buildActivity(PermissionsScreenActivity.class, intent);
        PermissionsScreenActivity activity = controller.get();
        try {
            // Run with no saved state, as a first launch.
            activity.onCreate(null);
        } catch (RuntimeException stop) {
            // AppSettings.init keeps the app's context, then stops on the settings table's hidden SQL
            activity.initScreen();
        }
        controller.visible();
        return activity;
    }

    /** The app holds the default-dialer role. */
    private void holdRole(PermissionsScreenActivity activity) {
        // With this package as the default dialer, the next tap goes straight to the permission
        // request.
        shadowOf(activity.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
    }

    private static List<String> lastRequest(PermissionsScreenActivity activity) {
        // Every request uses code 0, which answer() passes back.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        return Arrays.asList(request.requestedPermissions);
    }

    /** The user answers the system dialog: each permission of the last request granted unless named. */
    private void answer(PermissionsScreenActivity activity, String... denied) {
        String[] asked = lastRequest(activity).toArray(new String[0]);
        // Entries default to 0, which is PERMISSION_GRANTED, so only denials are written.
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            if (Arrays.asList(denied).contains(asked[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                // Also granted on the application shadow, so later permission checks see it and it
                // is not asked for again.
                shadowOf(app).grantPermissions(asked[i]);
            }
        }
        activity.onRequestPermissionsResult(0, asked, results);
        // Runs what the result handler posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantingEveryPermissionRunsTheSetUpAndReturnsToTheSendingScreen() throws Exception {
        PermissionsScreenActivity activity = open();
        holdRole(activity);
        activity.nextButton.performClick();
        // Asks for exactly the list AppSettings requires, in its order.
        assertEquals(AppSettings.getRequiredPermissions(), lastRequest(activity));

        answer(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // the set-up runs in the background, then the next screen opens on the main thread
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertFalse(progress.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is set, so the sender opens as the root of a new task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aDeniedPermissionKeepsTheUserOnTheScreenAndIsAskedAgain() {
        PermissionsScreenActivity activity = open();
        holdRole(activity);
        // back from the role request, granted
        activity.onActivityResult(1600000, PermissionsScreenActivity.RESULT_OK, null);
        assertEquals(AppSettings.getRequiredPermissions(), lastRequest(activity));

        // Denying one permission keeps the screen open and shows no progress dialog.
        answer(activity, Manifest.permission.READ_CALL_LOG);
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        activity.nextButton.performClick();
        // The second request holds only the denied permission, the others having been granted on
        // the shadow.
        assertEquals(Arrays.asList(Manifest.permission.READ_CALL_LOG), lastRequest(activity));
    }
}

/*
 * Shows a one-time notice dialog and records acceptance in the default shared preferences, so
 * later calls return at once.
 */
package privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.caldeto.dialer.R;

/**
 * The app's own privacy notice: shown once, until the user accepts it.
 */
public class PrivacyHelper {

    private static final String ACCEPTED = "privacy_accepted";

    private PrivacyHelper() {
    }

    public static void showConsentScreen(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Once the flag is true, the dialog is never built again.
        if (prefs.getBoolean(ACCEPTED, false)) {
            return;
        }
        // The dialog is not cancelable, so the back key and outside taps leave it open. Only OK
        // sets the flag, and apply writes it asynchronously.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> prefs.edit().putBoolean(ACCEPTED, true).apply())
                .show();
    }
}

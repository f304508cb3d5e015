package settings;

import android.os.Debug;

/**
 * The app's global state: the settings row and the values derived from it, and what the screens
 * share while the app runs.
 */
public final class AppSettings {

    // Start-up, theming and ads

    // Data layer

    /** True while a debugger is attached: the database then logs its queries. */
    public static boolean isDebug() {
        return Debug.isDebuggerConnected();
    }

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppSettings() {
    }
}

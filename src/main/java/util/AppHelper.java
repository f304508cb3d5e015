package util;

/**
 * Static helpers that tie the app's parts together.
 */
public final class AppHelper {

    // Start-up, theming and ads

    // Data layer

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppHelper() {
    }
}

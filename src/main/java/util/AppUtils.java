package util;

/**
 * Static utilities.
 */
public final class AppUtils {

    // Start-up, theming and ads

    // Data layer

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppUtils() {
    }
}

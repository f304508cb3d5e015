package settings;

/**
 * The app's global state: the settings row and the values derived from it, and what the screens
 * share while the app runs.
 */
public final class AppSettings {

    // Start-up, theming and ads

    // Data layer

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppSettings() {
    }
}

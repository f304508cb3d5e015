package settings;

import java.util.Collection;
import java.util.EnumSet;

import model.ColorTheme;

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

    /**
     * Palettes on which the per-number history tints its action icons with the dialer accent
     * colour instead of the primary colour: the two that clash with a theme mode.
     */
    public static Collection<ColorTheme> getAccentThemes() {
        return EnumSet.of(ColorTheme.DARK_MODE_CLASH, ColorTheme.LIGHT_MODE_CLASH);
    }

    // Settings, premium and permissions

    private AppSettings() {
    }
}

package settings;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

    /** The palettes dark enough to need light text and icons on them. */
    public static Collection<ColorTheme> getDarkColorThemes() {
        List<ColorTheme> dark = new ArrayList<>();
        for (ColorTheme theme : ColorTheme.values()) {
            if (ColorUtils.calculateLuminance(theme.getColor()) < 0.5) {
                dark.add(theme);
            }
        }
        return dark;
    }

    /**
     * True while a required permission is missing: BaseActivity.onCreate then hands over to the
     * permissions screen and finishes, so the main screen must not build itself.
     */
    public static boolean isBlocked() {
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppSettings() {
    }
}

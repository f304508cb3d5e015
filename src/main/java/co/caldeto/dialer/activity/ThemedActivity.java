/*
 * Picks the light or dark background colour resource for a ThemeMode and applies it to the window
 * background and to the navigation bar. applyThemeMode runs both steps, and applyBackground and
 * applyAccents can also be called alone.
 */
package co.caldeto.dialer.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import co.caldeto.dialer.R;
import model.ThemeMode;

/**
 * Base of every screen: colours the window for the light or dark theme mode. The calls work
 * before super.onCreate too.
 */
public abstract class ThemedActivity extends Activity {

    /** The window background and the navigation bar follow the mode. */
    public void applyThemeMode(ThemeMode mode) {
        applyBackground(mode);
        applyAccents(mode);
    }

    /** The navigation bar takes the mode's background, with icons that stay readable on it. */
    public void applyAccents(ThemeMode mode) {
        getWindow().setNavigationBarColor(backgroundColor(mode));
        // Light navigation bars, meaning dark icons, are used for every mode except DARK,
        // including a null mode, which equals no constant.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightNavigationBars(!ThemeMode.DARK.equals(mode));
    }

    public void applyBackground(ThemeMode mode) {
        getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor(mode)));
    }

    private int backgroundColor(ThemeMode mode) {
        // Any mode other than DARK, null included, gets the light background.
        return ContextCompat.getColor(this, ThemeMode.DARK.equals(mode) ? R.color.background_dark : R.color.background_light);
    }
}

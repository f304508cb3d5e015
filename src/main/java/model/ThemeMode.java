/*
 * Maps each theme mode's stored string to the style passed to setTheme. Every mode except DARK
 * resolves to the light style.
 */
package model;

import co.caldeto.dialer.R;

/**
 * The app's theme mode, stored by value in the settings row. Only LIGHT and DARK are stored.
 */
public enum ThemeMode {
    LIGHT("light", R.style.light),
    DARK("dark", R.style.dark),
    /**
     * CLASSIC, MODERN and PRIMARY reuse R.style.light, so once applied they look the same as
     * LIGHT.
     */
    CLASSIC("classic", R.style.light),
    MODERN("modern", R.style.light),
    PRIMARY("primary", R.style.light);

    private final String value;
    private final int styleRes;

    ThemeMode(String value, int styleRes) {
        this.value = value;
        this.styleRes = styleRes;
    }

    public String value() {
        return value;
    }

    /** The style that setTheme takes for this mode. */
    public int getStyleRes() {
        return styleRes;
    }
}

/*
 * Holds the style resource ids of the dark and light themes as constants; the class has no
 * instances.
 */
package res;

import co.caldeto.dialer.R;

/**
 * The themes of R under each spelling the code uses.
 */
public final class ThemeRes {

    public static final int DARK = R.style.dark;
    public static final int LIGHT = R.style.light;

    private ThemeRes() {
    }
}

/*
 * Builds the font choices offered to the user, keyed by a localized display name, with the family
 * name that Typeface lookups take as the value.
 */
package util;

import java.util.LinkedHashMap;

import co.caldeto.dialer.R;
import settings.AppSettings;

/**
 * The fonts the user can choose: display name to font family, in list order. The families are
 * the system's own, so Typeface.create(family, style) finds them; null stands for the default.
 */
public final class FontStore {

    private FontStore() {
    }

    public static LinkedHashMap<String, String> getFonts() {
        // A LinkedHashMap keeps insertion order, so the default entry always comes first in the
        // list; a new map is built on every call.
        LinkedHashMap<String, String> fonts = new LinkedHashMap<>();
        fonts.put(AppSettings.getContext().getString(R.string.font_default), null);
        fonts.put(AppSettings.getContext().getString(R.string.font_sans_serif), "sans-serif");
        fonts.put(AppSettings.getContext().getString(R.string.font_serif), "serif");
        fonts.put(AppSettings.getContext().getString(R.string.font_monospace), "monospace");
        return fonts;
    }
}

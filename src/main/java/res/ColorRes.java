/*
 * Re-exports colour resource ids from R under extra names, and some ids can be reached through two
 * spellings. The class holds only constants and cannot be instantiated.
 */
package res;

import co.caldeto.dialer.R;

/**
 * The colours of R under each spelling the code uses.
 */
public final class ColorRes {

    /**
     * Each field holds an R.color id, not a colour value; resolve it through Resources or
     * ContextCompat.getColor before drawing with it.
     */
    public static final int accent = R.color.accent;
    public static final int actionDark = R.color.action_dark;
    public static final int actionIcon = R.color.action_icon;
    public static final int actionLight = R.color.action_light;
    public static final int altIcon = R.color.alt_icon;
    /**
     * background_dark and backgroundDark hold the same id, as do background_light and
     * backgroundLight, so either spelling gives the same colour.
     */
    public static final int background_dark = R.color.background_dark;
    public static final int background_light = R.color.background_light;
    public static final int backgroundDark = R.color.background_dark;
    public static final int backgroundLight = R.color.background_light;
    public static final int colorPrimary = R.color.color_primary;
    public static final int dialerColorAccent = R.color.dialer_color_accent;
    public static final int highlightText = R.color.highlight_text;
    public static final int hint = R.color.hint;
    /**
     * ICON_DARK and iconDark share one id, and ICON_LIGHT and iconLight share another.
     */
    public static final int ICON_DARK = R.color.icon_dark;
    public static final int ICON_LIGHT = R.color.icon_light;
    public static final int iconDark = R.color.icon_dark;
    public static final int iconLight = R.color.icon_light;
    /**
     * iconOnDark and iconOnLight are separate resources from iconDark and iconLight.
     */
    public static final int iconOnDark = R.color.icon_on_dark;
    public static final int iconOnLight = R.color.icon_on_light;
    public static final int incomingCall = R.color.incoming_call;
    public static final int listBackground = R.color.list_background;
    public static final int missedCall = R.color.missed_call;
    public static final int outgoingCall = R.color.outgoing_call;
    public static final int primary_text_dark = R.color.primary_text_dark;
    public static final int primary_text_light = R.color.primary_text_light;
    public static final int rowBackground = R.color.row_background;
    public static final int simIconDark = R.color.sim_icon_dark;
    public static final int simIconLight = R.color.sim_icon_light;
    public static final int speedDialOnDark = R.color.speed_dial_on_dark;
    public static final int speedDialOnLight = R.color.speed_dial_on_light;
    public static final int tab_text_color = R.color.tab_text_color;
    /**
     * tab_underline and tab_underline_color are two distinct colour resources despite their
     * similar names.
     */
    public static final int tab_underline = R.color.tab_underline;
    public static final int tab_underline_color = R.color.tab_underline_color;
    public static final int text_default = R.color.text_default;
    public static final int text_inverse = R.color.text_inverse;
    /**
     * textDark and textLight are separate resources from text_default and text_inverse.
     */
    public static final int textDark = R.color.text_dark;
    public static final int textLight = R.color.text_light;

    private ColorRes() {
    }
}

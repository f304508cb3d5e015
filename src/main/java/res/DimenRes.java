/*
 * Re-exports dimension resource ids from R under the names the code uses, with one field per id
 * and no duplicates.
 */
package res;

import co.caldeto.dialer.R;

/**
 * The dimensions of R under each spelling the code uses.
 */
public final class DimenRes {

    /**
     * These are R.dimen ids, not sizes; get pixels through Resources.getDimensionPixelSize or
     * getDimension.
     */
    public static final int badgeSize = R.dimen.badge_size;
    public static final int bottom_bar_item_width = R.dimen.bottom_bar_item_width;
    public static final int bottom_bar_margin = R.dimen.bottom_bar_margin;
    /**
     * Only BUTTON_PADDING uses constant-style capitals; its value is an R.dimen id like every
     * other field.
     */
    public static final int BUTTON_PADDING = R.dimen.button_padding;
    public static final int call_action_btn_margin = R.dimen.call_action_btn_margin;
    public static final int call_action_btn_width = R.dimen.call_action_btn_width;
    public static final int callIconSize = R.dimen.call_icon_size;
    public static final int contactImageSize = R.dimen.contact_image_size;
    public static final int empty_text_margin = R.dimen.empty_text_margin;
    public static final int icon_size = R.dimen.icon_size;
    public static final int search_bar_height = R.dimen.search_bar_height;
    public static final int simIconSize = R.dimen.sim_icon_size;
    public static final int toolbar_item_width = R.dimen.toolbar_item_width;
    public static final int toolbar_padding = R.dimen.toolbar_padding;

    /**
     * The private constructor makes the class a holder of constants only.
     */
    private DimenRes() {
    }
}

/*
 * Ties each settings row to the id of its view in the settings layout and to an optional drawable
 * icon. The icon is a boxed Integer, so null can mark a row without one, and callers must check
 * for null before unboxing it. Only SPEED_DIAL, BACKUP, RESTORE, SHARE and ABOUT carry an icon.
 */
package model;

import co.caldeto.dialer.R;

/**
 * The rows of the settings screen: the id of each row's view and its icon, if it has one.
 */
public enum SettingRow {
    FIRST(R.id.setting_first, null),
    RESET(R.id.setting_reset, null),
    LOCK(R.id.setting_lock, null),
    DARK_MODE(R.id.setting_dark_mode, null),
    COLOR(R.id.setting_color, null),
    FONT(R.id.setting_font, null),
    TEXT_COLOR(R.id.setting_text_color, null),
    CLOCK(R.id.setting_clock, null),
    SPEED_DIAL(R.id.setting_speed_dial, R.drawable.call),
    ANSWER_METHOD(R.id.setting_answer_method, null),
    OPTION_ONE(R.id.setting_option_one, null),
    OPTION_TWO(R.id.setting_option_two, null),
    OPTION_THREE(R.id.setting_option_three, null),
    BACKUP(R.id.setting_backup, R.drawable.ic_menu_backup),
    RESTORE(R.id.setting_restore, R.drawable.ic_menu_restore),
    SHARE(R.id.setting_share, R.drawable.share),
    ABOUT(R.id.setting_about, R.drawable.ic_info);

    private final int viewId;
    private final Integer icon;

    SettingRow(int viewId, Integer icon) {
        this.viewId = viewId;
        this.icon = icon;
    }

    /**
     * The R.id used to find this row's view in the inflated settings layout.
     */
    public int getViewId() {
        return viewId;
    }

    public Integer getIcon() {
        return icon;
    }
}

/*
 * Each start tab carries the string stored in the settings row, a title string resource and an
 * icon drawable. RECENTS, FAVORITES and GROUPS are the same constants as FIRST, SECOND and THIRD,
 * and DEFAULT is FIRST, so an identity comparison treats each alias and its constant as one.
 */
package types;

import co.caldeto.dialer.R;

/**
 * The tab the main screen opens on, stored by value in the settings row.
 */
public enum ClockStyle {
    FIRST("recents", R.string.startup_recents, R.drawable.ic_tab_recents),
    SECOND("favorites", R.string.startup_favorites, R.drawable.ic_tab_favorites),
    THIRD("groups", R.string.startup_groups, R.drawable.ic_tab_groups);

    public static final ClockStyle RECENTS = FIRST;
    public static final ClockStyle FAVORITES = SECOND;
    public static final ClockStyle GROUPS = THIRD;
    public static final ClockStyle DEFAULT = FIRST;

    private final String value;
    private final int title;
    private final int icon;

    ClockStyle(String value, int title, int icon) {
        this.value = value;
        this.title = title;
        this.icon = icon;
    }

    public String value() {
        return value;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}

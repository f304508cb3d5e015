/*
 * Names the lists that host ads; getLayoutRes gives every constant the same banner layout.
 */
package model;

import co.caldeto.dialer.R;

/**
 * A list, or the banner, that ads are placed in.
 */
public enum ListConfig {
    BANNER,
    RECENTS,
    CONTACTS,
    DEFAULT;

    /** The layout of a banner ad placed in this list. */
    public int getLayoutRes() {
        return R.layout.ad_banner;
    }
}

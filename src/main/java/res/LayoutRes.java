/*
 * Re-exports layout resource ids from R under the names the code uses, for setContentView or
 * LayoutInflater.inflate.
 */
package res;

import co.caldeto.dialer.R;

/**
 * The layouts of R under each spelling the code uses.
 */
public final class LayoutRes {

    public static final int activity_blocklist = R.layout.activity_blocklist;
    public static final int activity_call_logs_for_phone_number = R.layout.activity_call_logs_for_phone_number;
    public static final int activity_main = R.layout.activity_main;
    public static final int activityDial = R.layout.activity_dial;
    public static final int activityFont = R.layout.activity_font;
    public static final int activitySettings = R.layout.activity_settings;
    /**
     * ListConfig.getLayoutRes reads R.layout.ad_banner directly; that layout has no field here,
     * only the interstitial one does.
     */
    public static final int AD_INTERSTITIAL = R.layout.ad_interstitial;
    public static final int callLogItem = R.layout.call_log_item;
    public static final int callNotification = R.layout.call_notification;
    public static final int contactItem = R.layout.contact_item;
    public static final int headerItem = R.layout.header_item;
    public static final int listItem = R.layout.list_item;
    /**
     * PERMISSIONS, PREMIUM and AD_INTERSTITIAL are written in capitals, but their values are
     * ordinary layout ids like the rest.
     */
    public static final int PERMISSIONS = R.layout.permissions;
    public static final int PREMIUM = R.layout.premium;

    private LayoutRes() {
    }
}

/*
 * Re-exports drawable resource ids from R under the names the code uses; each field maps to its
 * own drawable, and no two fields share an id.
 */
package res;

import co.caldeto.dialer.R;

/**
 * The drawables of R under each spelling the code uses.
 */
public final class Drawables {

    /**
     * The values are R.drawable ids for setImageResource or ContextCompat.getDrawable, not
     * Drawable objects.
     */
    public static final int actionBackground = R.drawable.action_background;
    public static final int ACTIVITY_ICON = R.drawable.activity_icon;
    public static final int addContact = R.drawable.add_contact;
    public static final int altCall = R.drawable.alt_call;
    public static final int avatar = R.drawable.avatar;
    /**
     * block, blocked and ic_block are distinct drawables, as are unblock and ic_unblock, so the
     * spelling chosen decides which image appears.
     */
    public static final int block = R.drawable.block;
    public static final int blocked = R.drawable.blocked;
    /**
     * call, ic_info and share are the same ids that SettingRow reads directly from R for its
     * speed-dial, about and share rows.
     */
    public static final int call = R.drawable.call;
    public static final int callIcon = R.drawable.call_icon;
    public static final int chat = R.drawable.chat;
    public static final int contactPlaceholder = R.drawable.contact_placeholder;
    public static final int default_photo = R.drawable.default_photo;
    public static final int delete = R.drawable.delete;
    public static final int details = R.drawable.details;
    public static final int extraCall = R.drawable.extra_call;
    public static final int extraMessage = R.drawable.extra_message;
    public static final int history = R.drawable.history;
    public static final int ic_block = R.drawable.ic_block;
    public static final int ic_info = R.drawable.ic_info;
    public static final int ic_search = R.drawable.ic_search;
    /**
     * ic_send_sms is a different drawable from both sms and message.
     */
    public static final int ic_send_sms = R.drawable.ic_send_sms;
    public static final int ic_tab_favorites = R.drawable.ic_tab_favorites;
    public static final int ic_tab_groups = R.drawable.ic_tab_groups;
    public static final int ic_tab_recents = R.drawable.ic_tab_recents;
    public static final int ic_unblock = R.drawable.ic_unblock;
    public static final int incoming = R.drawable.incoming;
    public static final int message = R.drawable.message;
    public static final int messenger = R.drawable.messenger;
    public static final int missed = R.drawable.missed;
    public static final int more = R.drawable.more;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int outgoing = R.drawable.outgoing;
    public static final int rejected = R.drawable.rejected;
    public static final int removeContact = R.drawable.remove_contact;
    public static final int search_icon = R.drawable.search_icon;
    public static final int settingsIcon = R.drawable.settings_icon;
    public static final int share = R.drawable.share;
    /**
     * sim1 to sim3 provide icons for three SIM slots; there is no field for a fourth.
     */
    public static final int sim1 = R.drawable.sim1;
    public static final int sim2 = R.drawable.sim2;
    public static final int sim3 = R.drawable.sim3;
    public static final int sms = R.drawable.sms;
    public static final int star = R.drawable.star;
    public static final int tab_background = R.drawable.tab_background;
    public static final int unblock = R.drawable.unblock;
    public static final int unstar = R.drawable.unstar;
    public static final int videoCall = R.drawable.video_call;

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private Drawables() {
    }
}

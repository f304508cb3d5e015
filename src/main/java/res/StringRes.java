/*
 * Re-exports string resource ids from R under the names the code uses. Each value is an id to pass
 * to getString or setText, not the text itself. The mix of camel case, snake case and capitals has
 * no effect on the values.
 */
package res;

import co.caldeto.dialer.R;

/**
 * The strings of R under each spelling the code uses.
 */
public final class StringRes {

    public static final int add_dialog_title = R.string.add_dialog_title;
    public static final int addContact = R.string.add_contact;
    public static final int added = R.string.added;
    public static final int ALREADY_PREMIUM = R.string.already_premium;
    /**
     * Drawables also has fields named block, unblock and delete, but those hold drawable ids, so
     * the class name decides which resource type is meant.
     */
    public static final int block = R.string.block;
    public static final int blockNumberQuestion = R.string.block_number_question;
    public static final int BUY_LABEL = R.string.buy_label;
    public static final int callChannelName = R.string.call_channel_name;
    public static final int cannotOpenApp = R.string.cannot_open_app;
    public static final int chooseLockMethod = R.string.choose_lock_method;
    public static final int confirm = R.string.confirm;
    public static final int confirmQuestion = R.string.confirm_question;
    public static final int delete = R.string.delete;
    public static final int delete_all_message = R.string.delete_all_message;
    public static final int delete_all_title = R.string.delete_all_title;
    public static final int deleted_message = R.string.deleted_message;
    public static final int deleteQuestion = R.string.delete_question;
    public static final int done = R.string.done;
    public static final int ERROR = R.string.error;
    /**
     * errorDuplicateLookup and errorDuplicateRecord are distinct strings; changing one message
     * leaves the other as it is.
     */
    public static final int errorDuplicateLookup = R.string.error_duplicate_lookup;
    public static final int errorDuplicateRecord = R.string.error_duplicate_record;
    public static final int errorEmailMissing = R.string.error_email_missing;
    public static final int fingerprint = R.string.fingerprint;
    public static final int fingerprintEnabled = R.string.fingerprint_enabled;
    public static final int first_empty_text = R.string.first_empty_text;
    public static final int first_tab_title = R.string.first_tab_title;
    public static final int from_call_log = R.string.from_call_log;
    public static final int from_contacts = R.string.from_contacts;
    public static final int i_added_to_blocklist = R.string.i_added_to_blocklist;
    public static final int i_are_you_sure = R.string.i_are_you_sure;
    public static final int i_block_number = R.string.i_block_number;
    /**
     * i_removed_from_block_list and i_removed_from_blocklist point at two separate strings, so
     * editing one leaves the other unchanged.
     */
    public static final int i_removed_from_block_list = R.string.i_removed_from_block_list;
    public static final int i_removed_from_blocklist = R.string.i_removed_from_blocklist;
    public static final int info = R.string.info;
    public static final int LOADING = R.string.loading;
    public static final int lockMethodFirst = R.string.lock_method_first;
    public static final int lockMethodSecond = R.string.lock_method_second;
    public static final int lockOff = R.string.lock_off;
    public static final int lockOn = R.string.lock_on;
    public static final int lockRemoved = R.string.lock_removed;
    public static final int more_options = R.string.more_options;
    public static final int numberBlocked = R.string.number_blocked;
    /**
     * This is the app's own R.string.ok, a different resource from the android.R.string.ok used
     * for PrivacyHelper's dialog button.
     */
    public static final int ok = R.string.ok;
    public static final int PLEASE_WAIT = R.string.please_wait;
    /**
     * PRICE_SUFFIX, PRICE_UNAVAILABLE and the other capitalised fields are ordinary string ids
     * like the rest.
     */
    public static final int PRICE_SUFFIX = R.string.price_suffix;
    public static final int PRICE_UNAVAILABLE = R.string.price_unavailable;
    public static final int PURCHASE_ERROR = R.string.purchase_error;
    public static final int PURCHASE_SUCCESS = R.string.purchase_success;
    public static final int rate_prompt_message = R.string.rate_prompt_message;
    public static final int rate_prompt_title = R.string.rate_prompt_title;
    public static final int removed = R.string.removed;
    public static final int resetTitle = R.string.reset_title;
    public static final int second_empty_text = R.string.second_empty_text;
    public static final int second_tab_title = R.string.second_tab_title;
    public static final int send_sms = R.string.send_sms;
    public static final int settingsTitle = R.string.settings_title;
    public static final int TITLE_PREMIUM = R.string.title_premium;
    public static final int unblock = R.string.unblock;
    public static final int unknownNumber = R.string.unknown_number;
    public static final int yes = R.string.yes;

    /**
     * The private constructor leaves only the constants for use.
     */
    private StringRes() {
    }
}

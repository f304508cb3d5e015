/*
 * Gathers the static operations the screens and services share. These cover start-up (stores and
 * settings, logging, billing, ads), native-ad queues per list, colours derived from ColorTheme and
 * ThemeMode, and list-row loading. They also cover prompt timing kept in the default shared
 * preferences, call placing through TelecomManager, and database restore. Most methods read
 * AppSettings, so initAppEnvironment has to run first. Ad state is split: the loaded queues live
 * in AppSettings, while the loads under way and the tasks waiting for an ad live here.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.UserMessagingPlatform;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import G2.BillingUtils;
import Y.BillingConnectionListener;
import Y.PurchaseListener;
import adapter.ContactAdapter;
import app.blocklist.adapter.BaseViewHolder;
import app.dao.CallEntry;
import app.dao.ContactEntry;
import app.dao.ContactRecord;
import app.dao.UserSettings;
import app.error.CodeException;
import app.store.BaseStore;
import app.store.EntryStore;
import callback.ResponseCallback;
import co.caldeto.dialer.R;
import co.caldeto.dialer.activity.CallActivity;
import co.caldeto.dialer.activity.DialActivity;
import config.ProfileInfo;
import data.AdEntry;
import dialog.NoteDialog;
import dialog.SimSelectionDialog;
import logging.AppLog;
import logging.AppLogFactory;
import model.AdProvider;
import model.CallType;
import model.ColorTheme;
import model.ListConfig;
import model.ThemeMode;
import query.ContactNumberQuery;
import res.ColorRes;
import settings.AppSettings;
import storage.DocumentHelper;
import strings.StringDecoder;

/**
 * Static helpers that tie the app's parts together.
 */
public final class AppHelper {

    // Start-up, theming and ads

    private static final Executor executor = Executors.newCachedThreadPool();
    /** How many loaded ads each list keeps ready. */
    private static final int AD_QUEUE_SIZE = 4;
    /** Loaded ads older than this are dropped unshown. */
    private static final long AD_LIFETIME_MS = 60 * 60 * 1000L;
    /**
     * Per list, how many native-ad loads are still under way; fillQueue adds this to the queued
     * ads so the two together never exceed AD_QUEUE_SIZE.
     */
    private static final Map<ListConfig, Integer> adLoads = new EnumMap<>(ListConfig.class);
    /**
     * Per list, the tasks that runOnList parked until an ad arrives; the first ad to arrive
     * removes the whole list and runs it.
     */
    private static final Map<ListConfig, List<Runnable>> adWaiters = new EnumMap<>(ListConfig.class);

    /** Runs background work (several tasks at once). */
    public static Executor getExecutor() {
        return executor;
    }

    /** True once PremiumActivity stored a purchase or an owned item. */
    public static boolean isPremium() {
        SharedPreferences prefs = getPreferences();
        // Premium holds if either of two stored flags is set, and each reads false when absent;
        // initBilling sets the first of them.
        return prefs.getBoolean(StringDecoder.decode(-4145848576096417008L), false)
                || prefs.getBoolean(StringDecoder.decode(-4145848593276286192L), false);
    }

    /** Child {@code index} of the drawable's states, in the order they were added. */
    public static Drawable getStateDrawable(StateListDrawable states, int index) {
        // The cast holds for a StateListDrawable, whose constant state is a DrawableContainerState
        // listing its children in the order they were added.
        return ((DrawableContainer.DrawableContainerState) states.getConstantState()).getChild(index);
    }

    /**
     * Opens the stores and loads the settings once per process; every screen and the call service
     * start with it, and they share the one settings row it loads. restoreFromStream loads them again.
     */
    public static void initAppEnvironment(Context context) {
        // A loaded settings row means an earlier call already ran, so repeated calls from the
        // screens and the call service return at once.
        if (AppSettings.getSettings() != null) {
            return;
        }
        // BaseStore.init comes before AppSettings.init, which opens the stores and queries the
        // settings row.
        BaseStore.init(context.getApplicationContext());
        AppSettings.init(context);
    }

    /** Ads are shown until premium is bought. */
    public static boolean isAdsEnabled() {
        return !isPremium();
    }

    public static boolean isInterstitialEnabled() {
        return isAdsEnabled();
    }

    public static boolean isNativeEnabled(Context context) {
        return isAdsEnabled();
    }

    /**
     * Runs the task on the view's thread once the list has a loaded ad: at once when its queue
     * holds one, else after the queue is filled. A task waits for good when no ad loads.
     */
    public static void runOnList(ListConfig list, Runnable task, ViewGroup view) {
        // Every list has a queue (AppSettings fills the map in its static block), so get never
        // returns null here.
        if (!AppSettings.getAdQueues().get(list).isEmpty()) {
            view.post(task);
            return;
        }
        // The waiter posts the task to the view rather than running it, so the task runs on the
        // view's thread whichever thread delivers the ad.
        adWaiters.computeIfAbsent(list, key -> new ArrayList<>()).add(() -> view.post(task));
        // Starts loads only for the shortfall; when loads for this list are already under way, the
        // task just waits for one of them.
        fillQueue(list, view);
    }

    /** Drops expired ads, or every ad once ads are off. */
    public static void pruneQueue(Queue<AdEntry> queue, Context context) {
        // With ads off, the queue is emptied at once, and the removeIf below then finds nothing.
        if (!isNativeEnabled(context)) {
            queue.clear();
        }
        // An entry loaded more than 3,600,000 ms (one hour) ago is removed; one at exactly the
        // limit stays.
        queue.removeIf(entry -> System.currentTimeMillis() - entry.loadTime > AD_LIFETIME_MS);
    }

    /**
     * Loads native ads into the list's queue until it holds AD_QUEUE_SIZE, counting the loads
     * still under way; each ad that arrives releases the tasks waiting on the list.
     */
    public static void fillQueue(ListConfig list, ViewGroup view) {
        Queue<AdEntry> queue = AppSettings.getAdQueues().get(list);
        // Counts queued ads plus loads under way: with 1 ad queued and 2 loads pending, i starts
        // at 3 and a single load is started.
        for (int i = queue.size() + adLoads.getOrDefault(list, 0); i < AD_QUEUE_SIZE; i++) {
            // The count rises before the load starts, so a call to fillQueue made meanwhile
            // already sees this load as pending.
            adLoads.merge(list, 1, Integer::sum);
            // The ad unit is BaseActivity's native one (loadNativeAd).
            new AdLoader.Builder(view.getContext(), StringDecoder.decode(-4145855147396379888L))
                    .forNativeAd(ad -> {
                        // Both the success and the failure callback lower the pending count, so
                        // every finished load frees its slot for a later fillQueue.
                        adLoads.merge(list, -1, Integer::sum);
                        // The load time stamped here is the one pruneQueue ages against
                        // AD_LIFETIME_MS.
                        queue.add(new AdEntry(ad, System.currentTimeMillis()));
                        // The waiter list is removed before it runs, so each task runs once, and
                        // tasks added while these run go into a new list.
                        List<Runnable> waiters = adWaiters.remove(list);
                        if (waiters != null) {
                            waiters.forEach(Runnable::run);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            // A failed load adds nothing and releases no waiter; waiting tasks
                            // stay parked until a later load succeeds.
                            adLoads.merge(list, -1, Integer::sum);
                        }
                    })
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        }
    }

    /** The network that served a Max ad: AdMob's ads count as AdMob, the rest as Max. */
    public static AdProvider providerOf(MaxAd ad) {
        // The network name must match exactly; any other name, or null, gives MAX.
        return "Google AdMob".equals(ad.getNetworkName()) ? AdProvider.ADMOB : AdProvider.MAX;
    }

    /** Button text in the theme colour, greyed while disabled. */
    public static ColorStateList textColorList(ColorTheme theme, Context context) {
        // The first state set matches a disabled view through the negated attribute, and the empty
        // set matches every other state. The order matters: with the empty set first, the hint
        // colour would never show.
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{ContextCompat.getColor(context, R.color.hint), theme.getColor()});
    }

    /** Underline and selection in the theme colour. */
    public static void applyEditTextTheme(EditText editText, ColorTheme theme) {
        editText.setBackgroundTintList(ColorStateList.valueOf(theme.getColor()));
        // An alpha of 0x66 gives the selection highlight about 40 percent opacity.
        editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getColor(), 0x66));
    }

    /** Calls can only be screened while the app is the default dialer. */
    public static boolean canUseBlocklist(Context context) {
        return isDefaultDialer(context);
    }

    public static DocumentHelper parseBackupUri(Uri uri) {
        return DocumentHelper.fromUri(AppSettings.getContext(), uri);
    }

    /**
     * Replaces the app's database with the backup read from the stream, then opens the stores
     * again. A stream that cannot be read fails with the invalid-file message.
     */
    public static void restoreFromStream(InputStream in) {
        Context context = AppSettings.getContext();
        // The stores are closed first, so the database file is not open while it is overwritten.
        BaseStore.close();
        // The database name is BaseStore's (DbHelper).
        File database = context.getDatabasePath(StringDecoder.decode(-4145969118648546544L));
        // try-with-resources closes both streams, and FileOutputStream truncates the database file
        // before the 8 KB chunks are written.
        try (in; OutputStream out = new FileOutputStream(database)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Any read or write failure becomes this CodeException; the reopen below is then
            // skipped, so the stores stay closed.
            throw new CodeException(R.string.backup_invalid_restore_file);
        }
        // Calls the init methods directly because initAppEnvironment would return early while the
        // old settings row is still loaded.
        BaseStore.init(context);
        AppSettings.init(context);
    }

    // Recents and contact lists

    /** Up to two initials of the contact's name. */
    public static CharSequence getInitials(CallEntry entry) {
        StringBuilder initials = new StringBuilder();
        if (entry.name != null) {
            // Splits the trimmed name on runs of whitespace: "red  fox den" gives "RF". A blank
            // name yields a single empty word, which is skipped, so the result is empty.
            for (String word : entry.name.trim().split("\\s+")) {
                if (!word.isEmpty() && initials.length() < 2) {
                    // Upper-casing the whole code point keeps a character outside the Basic
                    // Multilingual Plane intact.
                    initials.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
                }
            }
        }
        return initials;
    }

    /** Tint of the default avatar. */
    public static int getIconColor(ColorTheme theme) {
        return theme.getColor();
    }

    /** Black or white, whichever reads better on the given colour. */
    public static int getAvatarTextColor(int background) {
        // Luminance above 0.5 picks black: white (1.0) gets black text, and a dark grey near 0.2
        // gets white.
        return ColorUtils.calculateLuminance(background) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /** Tint of a selected row: the palette colour, mostly transparent. */
    public static int getHighlightColor(ColorTheme theme) {
        // An alpha of 0x40 is about 25 percent opacity.
        return ColorUtils.setAlphaComponent(theme.getColor(), 0x40);
    }

    /** The user's text colour for the current theme mode, or null for the theme's own. */
    public static Integer getCustomTextColor() {
        UserSettings settings = AppSettings.getSettings();
        ThemeMode mode = AppSettings.getThemeMode();
        // Only the DARK and LIGHT modes have a stored colour; any other mode, or a null mode,
        // gives null.
        return ThemeMode.DARK.equals(mode) ? settings.darkTextColor
                : ThemeMode.LIGHT.equals(mode) ? settings.lightTextColor : null;
    }

    /** Keeps the blocked-numbers (or pattern) map in step with a rule just stored. */
    public static void onNumberBlocked(ContactRecord record) {
        // rulesOf picks the pattern map or the blocked-number map by the rule's text, the same way
        // init does when loading.
        AppSettings.rulesOf(record).put(record.normalizedEmail, record);
    }

    /** Keeps the blocked-numbers (or pattern) map in step with a rule just deleted. */
    public static void onNumberUnblocked(ContactRecord record) {
        // Uses the same key and map choice as onNumberBlocked; removing a rule that is not in the
        // map changes nothing.
        AppSettings.rulesOf(record).remove(record.normalizedEmail);
    }

    /**
     * Fills the details of one list row: a call-log entry gets its number's contact, a contact
     * its photo from the system contacts. Null rows are skipped.
     */
    public static void loadEntry(int position, List items) {
        Object item = items.get(position);
        // loaded marks a row that is already filled, so scrolling back over it makes no new
        // lookups; the flag is set even when no contact is found.
        if (item instanceof ContactEntry && !((ContactEntry) item).loaded) {
            ContactEntry entry = (ContactEntry) item;
            // A contact is looked up only when none is attached and the row has a number, and only
            // the first match is used.
            if (entry.callEntry == null && entry.number != null) {
                ContactNumberQuery query = new ContactNumberQuery();
                query.number = entry.number;
                Iterator found = EntryStore.getInstance().query(query).iterator();
                entry.callEntry = found.hasNext() ? (CallEntry) found.next() : null;
            }
            if (entry.callEntry != null) {
                loadPhoto(entry.callEntry);
            }
            entry.loaded = true;
        } else if (item instanceof CallEntry) {
            loadPhoto((CallEntry) item);
        }
    }

    /** loadEntry for up to count rows from the given position. */
    public static void loadEntries(int from, List items, int count) {
        // Stops at the end of the list: from 8 with count 5 on 10 items, only rows 8 and 9 are
        // loaded.
        for (int i = from; i < from + count && i < items.size(); i++) {
            loadEntry(i, items);
        }
    }

    private static void loadPhoto(CallEntry entry) {
        // The contact's own loaded flag guards the provider query, so a contact shared by several
        // rows is read once.
        if (entry.loaded) {
            return;
        }
        // An existing photo is kept; openContactPhotoInputStream returns null for a contact with
        // no photo, which leaves photo null.
        if (entry.photo == null) {
            InputStream in = Contacts.openContactPhotoInputStream(AppSettings.getContext().getContentResolver(),
                    ContentUris.withAppendedId(Contacts.CONTENT_URI, entry.contactId));
            if (in != null) {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    entry.photo = bytes.toByteArray();
                } catch (IOException e) {
                    // an unreadable photo leaves the contact without one
                }
            }
        }
        // Set whether or not a photo was found or read, so a failed read is not retried.
        entry.loaded = true;
    }

    /** Today: the time; yesterday: "yesterday" and the time; older: date and time. */
    public static void showDate(Date date, Date todayStart, Date yesterdayStart, TextView view,
                                DateFormat dateFormat, DateFormat timeFormat) {
        // after is strict, so a date exactly at todayStart falls into the yesterday branch.
        if (date.after(todayStart)) {
            view.setText(timeFormat.format(date));
        } else if (date.after(yesterdayStart)) {
            // With DAY_IN_MILLIS as the minimum resolution, the relative span reads in days, such
            // as yesterday, before the time.
            view.setText(DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS) + " " + timeFormat.format(date));
        } else {
            view.setText(dateFormat.format(date));
        }
    }

    /** Gives a list's default row the user's text colour. */
    public static void styleViewHolder(BaseViewHolder holder) {
        Integer color = getCustomTextColor();
        if (color == null) {
            return;
        }
        // Any of the four text views may be missing from a row layout, so each one is checked for
        // null.
        for (TextView text : new TextView[]{holder.title, holder.titleText, holder.subtitleText, holder.detailText}) {
            if (text != null) {
                text.setTextColor(color);
            }
        }
    }

    // Main screen

    /** Least time between two rate prompts, and from the first launch to the first one. */
    static final long RATE_PROMPT_INTERVAL = 3 * 24 * 60 * 60 * 1000L;
    /** Least time between two premium prompts, and from the first launch to the first one. */
    static final long SETTINGS_PROMPT_INTERVAL = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Uses the stored application context, so AppSettings.init must have run first.
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppSettings.getContext());
    }

    /** A 1 dp line for list dividers, light on the dark theme and dark otherwise. */
    public static Drawable getDividerDrawable() {
        GradientDrawable divider = new GradientDrawable();
        // An alpha of 0x1F is about 12 percent: white on the dark theme, black otherwise.
        divider.setColor(ThemeMode.DARK.equals(AppSettings.getThemeMode()) ? 0x1FFFFFFF : 0x1F000000);
        // A width of zero lets the divider take the list's width; the height is 1 dp in pixels.
        divider.setSize(0, (int) AppUtils.dpToPx(1, AppSettings.getContext()));
        return divider;
    }

    /** Tints a button's background with the current palette. */
    public static void applyTint(View button) {
        // Falls back to the default palette when the stored colour theme is unknown and
        // getColorTheme returns null.
        ColorTheme theme = AppSettings.getColorTheme() != null ? AppSettings.getColorTheme() : AppSettings.getDefaultTheme();
        button.setBackgroundTintList(ColorStateList.valueOf(getPrimaryColor(theme)));
    }

    /** Refreshes the app's copy of the system contacts. */
    public static void clearCache() {
        try {
            // Any exception from the refresh is logged and swallowed, so the caller goes on.
            initContacts();
        } catch (Exception e) {
            AppLogFactory.getLogger("AppHelper").error("contacts refresh failed", e);
        }
    }

    public static boolean isDefaultDialer(Context context) {
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        // getDefaultDialerPackage may return null when no dialer is set; equals then returns
        // false.
        return context.getPackageName().equals(telecom.getDefaultDialerPackage());
    }

    /** Whether the call log can be read. */
    public static boolean isReady() {
        // Only READ_CALL_LOG is checked here, not the whole list from getRequiredPermissions.
        return ContextCompat.checkSelfPermission(AppSettings.getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app handles the calls itself, i.e. is the default dialer. */
    public static boolean isReady(Activity activity) {
        return isDefaultDialer(activity);
    }

    /**
     * The rate prompt is due unless the app was rated (from the prompt or the menu), and only once
     * RATE_PROMPT_INTERVAL has passed since the first launch and since it was last put off.
     */
    public static boolean shouldPromptRate() {
        SharedPreferences prefs = getPreferences();
        // Either stored flag means the app was rated, and then no prompt is due.
        if (prefs.getBoolean(StringDecoder.decode(-4145959811454416112L), false)
                || prefs.getBoolean(StringDecoder.decode(-4145853755826975984L), false)) {
            return false;
        }
        // The later of two put-off times counts, and a missing key reads as 0.
        long putOff = Math.max(prefs.getLong(StringDecoder.decode(-4145960803591861488L), 0L),
                prefs.getLong(StringDecoder.decode(-4145960043382650096L), 0L));
        // The wait runs from the later of the put-off time and the first launch: first launch on
        // day 0 and put off on day 2 makes the prompt due after day 5.
        return System.currentTimeMillis() - Math.max(putOff, AppSettings.getFirstLaunchTime()) > RATE_PROMPT_INTERVAL;
    }

    /**
     * The premium prompt is due once SETTINGS_PROMPT_INTERVAL has passed since the first launch,
     * since it was last shown and since the premium screen was last opened.
     */
    public static boolean shouldPromptSettings() {
        SharedPreferences prefs = getPreferences();
        // The same scheme as the rate prompt with a 7-day wait: last shown on day 10 and premium
        // opened on day 4 makes the prompt due after day 17.
        long last = Math.max(prefs.getLong(StringDecoder.decode(-4145960910966043888L), 0L),
                prefs.getLong(StringDecoder.decode(-4145853699992401136L), 0L));
        return System.currentTimeMillis() - Math.max(last, AppSettings.getFirstLaunchTime()) > SETTINGS_PROMPT_INTERVAL;
    }

    /**
     * Asks the profile server for the next promoted app; onResult gets a ProfileInfo, any failure
     * runs onError. Both run on the worker thread, as the caller goes on to fetch the app's images.
     */
    public static void fetchProfiles(final ResponseCallback onResult, final Runnable onError) {
        // The network call runs on the shared executor, never on the caller's thread.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ProfileInfo profile;
                try {
                    String url = AppSettings.getContext().getString(R.string.profiles_url);
                    // Opening the connection, reading, JSON parsing and the ProfileInfo
                    // constructor all sit inside the try, so a failure in any of them runs
                    // onError.
                    profile = new ProfileInfo(new JSONObject(AppUtils.readResponse(AppUtils.openConnection(url))));
                } catch (Exception e) {
                    onError.run();
                    return;
                }
                // onResult runs outside the try, so an exception it throws is not turned into a
                // call to onError.
                onResult.onResult(profile);
            }
        });
    }

    public static int getPrimaryColor(ColorTheme theme) {
        return theme.getColor();
    }

    /** A lighter shade of the palette, for the resting state of its buttons. */
    public static int getSecondaryColor(ColorTheme theme) {
        // Moves the colour a quarter of the way toward white: pure red keeps its red and gains
        // green and blue near 64.
        return ColorUtils.blendARGB(theme.getColor(), Color.WHITE, 0.25f);
    }

    // Dial pad and calls

    /** The call screen started from the dial pad; DialActivity closes when it returns. */
    static final int CALL_SCREEN_REQUEST = 11140000;

    /**
     * Calls number on the account with accountId, or, when none is given, on the account of the
     * number's saved SIM rule. With neither and more than one call-capable account,
     * SimSelectionDialog asks first.
     */
    public static void placeCall(String number, String accountId, Activity activity) {
        dial(number, accountId, null, activity);
    }

    public static void call(String number, Activity activity) {
        // With no account and no callback, the SIM comes from the saved rule or from the selection
        // dialog.
        dial(number, null, null, activity);
    }

    /** Calls the voicemail number as placeCall does; onDone runs once the call is placed. */
    public static void callVoicemail(String number, String accountId, Runnable onDone, Activity activity) {
        dial(number, accountId, onDone, activity);
    }

    private static void dial(String number, String accountId, Runnable onDone, Activity activity) {
        List<PhoneAccountHandle> accounts = activity.getSystemService(TelecomManager.class).getCallCapablePhoneAccounts();
        // An explicit accountId wins; otherwise the saved SIM rule is looked up by the normalized
        // number, and a number with no rule gives null.
        String id = accountId != null ? accountId : AppSettings.getSimSettings().get(AppUtils.normalize(number));
        PhoneAccountHandle account = null;
        // The loop keeps the last handle whose id matches; a null id matches none, because
        // equals(null) is false.
        for (PhoneAccountHandle handle : accounts) {
            if (handle.getId().equals(id)) {
                account = handle;
            }
        }
        // With one call-capable account or none, the call goes ahead on a null account. Otherwise
        // the dialog receives onDone and this method returns without placing the call.
        if (account == null && accounts.size() > 1) {
            new SimSelectionDialog(number, id, onDone, null, activity).show();
            return;
        }
        callWithAccount(number, account, activity);
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Places the call through TelecomManager (on the default account when account is null). From
     * the dial pad the call screen is started for a result, so the dial pad closes after the call.
     */
    public static void callWithAccount(String number, PhoneAccountHandle account, Activity activity) {
        Bundle extras = new Bundle();
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
        activity.getSystemService(TelecomManager.class).placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null), extras);
        // Only the dial pad starts the call screen for a result, under CALL_SCREEN_REQUEST.
        if (activity instanceof DialActivity) {
            activity.startActivityForResult(new Intent(activity, CallActivity.class), CALL_SCREEN_REQUEST);
        }
    }

    /** What a tap on a dial pad suggestion does: call its number as placeCall does. */
    public static ContactAdapter.CallListener getCallListener() {
        // The method reference fits CallListener because its single method takes the number, the
        // account id and the activity in placeCall's order.
        return AppHelper::placeCall;
    }

    public static void applyFont(EditText editText, Typeface typeface) {
        editText.setTypeface(typeface);
    }

    /** The colour of the notification's default contact picture: the palette colour. */
    public static int resolveColor(ColorTheme theme, ThemeMode mode) {
        // A null theme falls back to the default palette.
        return (theme != null ? theme : AppSettings.getDefaultTheme()).getColor();
    }

    /** Black or white, whichever reads better on the given background colour. */
    public static int getTextColor(int color, ThemeMode mode) {
        return ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    // Blocklist and call history

    /** Text colour of the blocklist's tab strip: the user's text colour, or null for the theme's. */
    public static Integer getTabTextColor() {
        return getCustomTextColor();
    }

    /** Gives the normal state (index 3) of a list row background the dark background colour. */
    public static void applyDarkBackground(StateListDrawable background) {
        // Index 3 is the fourth state added to the row's StateListDrawable. mutate gives it its
        // own state, so the recolouring does not reach other drawables that share its constant
        // state.
        GradientDrawable normal = (GradientDrawable) getStateDrawable(background, 3);
        normal.mutate();
        normal.setColor(ContextCompat.getColor(AppSettings.getContext(), ColorRes.backgroundDark));
    }

    /** Whether the device has a network connection; may run on a worker thread. */
    public static boolean isOnline() {
        return AppUtils.isOnline();
    }

    /** Shows the notes kept for a number and lets the user add one. */
    public static void showNoteDialog(String number, String accountId, Activity activity) {
        new NoteDialog(number, activity).show();
    }

    /** Redraws a view group and its direct children, e.g. after their drawables were tinted. */
    public static void invalidateViews(ViewGroup group) {
        group.invalidate();
        // Only direct children are invalidated; deeper descendants are not visited.
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).invalidate();
        }
    }

    // Settings, premium and permissions

    private static ColorTheme rowTheme;
    /**
     * Together with rowTheme, a one-entry cache: the last palette and mode given to applyRowTheme
     * and the pressed-row colour worked out from them.
     */
    private static ThemeMode rowMode;
    private static int rowColor;

    /** The text colour of an ad's call to action: the palette's colour, or the accent colour. */
    public static int getAccentColor(ColorTheme theme, Context context) {
        return theme != null ? theme.getColor() : ContextCompat.getColor(context, R.color.accent);
    }

    /**
     * Makes this palette and mode the current ones of the settings rows and works out the colour
     * of a pressed row: the palette's colour, more opaque in dark mode.
     */
    public static void applyRowTheme(ColorTheme theme, ThemeMode mode) {
        rowTheme = theme;
        rowMode = mode;
        // Keeps the palette's RGB and replaces its alpha with 0x66 (40 percent) in dark mode or
        // 0x33 (20 percent) otherwise: 0xFF2196F3 in dark mode gives 0x662196F3.
        rowColor = (theme.getColor() & 0x00FFFFFF) | (ThemeMode.DARK.equals(mode) ? 0x66000000 : 0x33000000);
    }

    /** The pressed-row colour of this palette and mode. */
    public static int getRowColor(ColorTheme theme, ThemeMode mode) {
        // Identity comparison is enough for enum constants; any other pair recomputes the colour
        // and replaces the cache.
        if (theme != rowTheme || mode != rowMode) {
            applyRowTheme(theme, mode);
        }
        return rowColor;
    }

    /** Draws a 1-dp border of the given colour around a shape. */
    public static void tintBorder(GradientDrawable drawable, int color) {
        // The 1 dp width, converted to pixels, is rounded to the nearest whole pixel.
        drawable.setStroke(Math.round(AppUtils.dpToPx(1, AppSettings.getContext())), color);
    }

    /** The icon colour of the current theme mode. */
    public static int getDefaultIconColor() {
        return ContextCompat.getColor(AppSettings.getContext(),
                ThemeMode.DARK.equals(AppSettings.getThemeMode()) ? R.color.icon_dark : R.color.icon_light);
    }

    /** The system screen where the default phone app is chosen. */
    public static Intent getFirstRowIntent() {
        return new Intent(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
    }

    /** The first rows lead to the default-app choice: not needed once the app is the default dialer. */
    public static boolean shouldHideFirstRows() {
        return isDefaultDialer(AppSettings.getContext());
    }

    /** Logs every uncaught exception before the previous handler deals with it. */
    public static void initLogging() {
        final AppLog log = AppLogFactory.getLogger(AppHelper.class.getSimpleName());
        // The handler set before this call is captured so that it still runs after the exception
        // is logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                log.error(thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static void initDatabase() {
        // Uses the stored application context, so AppSettings.init must have set it.
        BaseStore.open(AppSettings.getContext());
    }

    /**
     * Replaces the contacts in EntryStore with a copy of the system contacts: one CallEntry per
     * phone number, starred as in the system.
     */
    public static void initContacts() {
        List<CallEntry> entries = new ArrayList<>();
        // Sorted by display name; each phone number is its own row, so a contact with two numbers
        // yields two entries sharing one contactId.
        Cursor cursor = AppSettings.getContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.STARRED},
                null, null, Phone.DISPLAY_NAME);
        try {
            while (cursor.moveToNext()) {
                CallEntry entry = new CallEntry();
                entry.contactId = cursor.getLong(0);
                entry.name = cursor.getString(1);
                entry.number = cursor.getString(2);
                // A system phone type with no matching CallType stays OTHER.
                entry.type = CallType.OTHER.value();
                for (CallType type : CallType.values()) {
                    if (type.value() == cursor.getInt(3)) {
                        entry.type = type.value();
                    }
                }
                // Any non-zero STARRED value counts as starred.
                entry.starred = cursor.getInt(4) != 0;
                entries.add(entry);
            }
        } finally {
            cursor.close();
        }
        EntryStore store = EntryStore.getInstance();
        // Every stored entry is deleted before the new ones are written, so a contact removed from
        // the system disappears here too.
        store.delete(store.query(null));
        store.updateAll(entries);
    }

    /**
     * Connects to billing and, when the store reports a purchase of premium, records it as
     * PremiumActivity does.
     */
    public static void initBilling() {
        final BillingClient client = BillingClient.newBuilder(AppSettings.getContext())
                .setListener(new PurchaseListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
                        // No purchase flow is started from here.
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().b().build())
                .build();
        client.startConnection(new BillingConnectionListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                // A response code of 0 is billing's OK code; any other result skips the purchase
                // check.
                if (billingResult.c() == 0) {
                    BillingUtils.runWithClient(client, new Runnable() {
                        @Override
                        public void run() {
                            // The flag written here is the first of the two that isPremium reads.
                            getPreferences().edit().putBoolean(StringDecoder.decode(-4145848576096417008L), true).apply();
                        }
                    });
                }
            }

            @Override
            public void onServiceDisconnected() {
                // Nothing was asked yet; the next start tries again.
            }
        });
    }

    /** Starts the ad SDK when ads are on and consent allows ads to be requested. */
    public static void initAds() {
        Context context = AppSettings.getContext();
        // Both conditions must hold; the consent check reads the consent state already stored and
        // does not ask the user.
        if (isAdsEnabled() && UserMessagingPlatform.getConsentInformation(context).canRequestAds()) {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {
                    // Ads are requested by each screen.
                }
            });
        }
    }

    /** The runtime-permission step may run once the app holds the default-dialer role. */
    public static boolean isPermissionCheckReady() {
        return isDefaultDialer(AppSettings.getContext());
    }

    private AppHelper() {
    }
}

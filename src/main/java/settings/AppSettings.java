/*
 * Keeps the app's process-wide state in static fields. That state is the settings row and the
 * theme mode, colour theme and typeface derived from it; maps of contacts, allowed numbers,
 * blocking rules and patterns; the ad queues and counters; and screen flags. init must run before
 * the getters are used: it opens the stores, reads the settings row and rebuilds the maps from
 * EntryStore, LookupStore and RecordStore. Later changes come through the setters or through
 * AppHelper's onNumberBlocked and onNumberUnblocked. The lock values alone live in shared
 * preferences rather than in fields.
 */
package settings;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Debug;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import app.dao.CallEntry;
import app.dao.ContactRecord;
import app.dao.LookupEntry;
import app.dao.UserSettings;
import app.store.BaseStore;
import app.store.EntryStore;
import app.store.Indexer;
import app.store.LookupStore;
import app.store.RecordStore;
import app.store.Settings;
import dao.SimRule;
import data.AdEntry;
import data.AdRecord;
import model.ColorTheme;
import model.ListConfig;
import model.LockMethod;
import model.ThemeMode;
import query.BaseQuery;
import query.EntryQuery;
import strings.StringDecoder;
import util.AppHelper;
import util.AppUtils;

/**
 * The app's global state: the settings row and the values derived from it, and what the screens
 * share while the app runs.
 */
public final class AppSettings {

    // Start-up, theming and ads

    private static final String FIRST_LAUNCH_TIME = "first_launch_time";
    private static Context context;
    private static UserSettings userSettings;
    private static ThemeMode themeMode;
    private static ColorTheme colorTheme;
    private static Typeface typeface;
    private static boolean permissionFlowPending;
    private static boolean secondaryScreen;
    private static boolean foreground;
    private static Object pendingAction;
    private static Object pendingRoute;
    private static Date lastSplashTime;
    private static boolean splashPending;
    private static long firstLaunchTime;
    private static AdEntry ad;
    /**
     * An EnumMap keyed by list; the static block below gives every ListConfig its own empty
     * ArrayDeque, so getAdQueues().get(list) never returns null.
     */
    private static final Map<ListConfig, Queue<AdEntry>> adQueues = new EnumMap<>(ListConfig.class);
    private static final List<AdRecord> adRecords = new ArrayList<>();

    static {
        for (ListConfig list : ListConfig.values()) {
            adQueues.put(list, new ArrayDeque<>());
        }
    }

    /** The application context. */
    public static Context getContext() {
        return context;
    }

    /**
     * Loads the settings row, the values derived from it, the known contacts and the allowed,
     * blocked and pattern maps (opening the stores if no session is open yet), and notes the first
     * launch.
     */
    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold on to an activity.
        AppSettings.context = context.getApplicationContext();
        BaseStore.open(AppSettings.context);
        // Takes the first row Settings returns; an empty result makes next() throw
        // NoSuchElementException.
        userSettings = (UserSettings) Settings.getInstance().query(null).iterator().next();
        // findByValue maps the stored strings to enum constants; by getColorTheme's note, an
        // unknown colour value leaves colorTheme null.
        themeMode = AppUtils.findByValue(ThemeMode.values(), userSettings.themeMode);
        colorTheme = AppUtils.findByValue(ColorTheme.values(), userSettings.colorTheme);
        // A settings row with no font name leaves typeface null, which stands for the default
        // font.
        typeface = userSettings.font != null ? Typeface.create(userSettings.font, Typeface.NORMAL) : null;
        // The known contacts (CallService's unknown-caller and pattern checks) by normalized number.
        getContacts().clear();
        // Only entries the query marks active are loaded; two entries with the same normalized
        // number leave the later one in the map.
        EntryQuery withNumber = new EntryQuery();
        withNumber.active = true;
        for (Object entry : EntryStore.getInstance().query(withNumber)) {
            getContacts().put(AppUtils.normalize(((CallEntry) entry).number), (CallEntry) entry);
        }
        // Each map is cleared before it is refilled, so a second init, as after restoreFromStream,
        // keeps no rows from the old database.
        getAllowedNumbers().clear();
        for (Object entry : LookupStore.getInstance().query(null)) {
            getAllowedNumbers().put(((LookupEntry) entry).normalizedEmail, (LookupEntry) entry);
        }
        getRegexes().clear();
        getBlockedNumbers().clear();
        // rulesOf sends each record to the pattern map or to the blocked-number map by its text;
        // both maps were cleared above, so the split matches the current records.
        for (Object record : RecordStore.getInstance().query(null)) {
            rulesOf((ContactRecord) record).put(((ContactRecord) record).normalizedEmail, (ContactRecord) record);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The first-launch time is written only when the key is absent, so later inits just read
        // it back. apply updates the in-memory preferences at once, so the getLong below sees the
        // new value rather than its 0L default.
        if (!prefs.contains(FIRST_LAUNCH_TIME)) {
            prefs.edit().putLong(FIRST_LAUNCH_TIME, System.currentTimeMillis()).apply();
        }
        firstLaunchTime = prefs.getLong(FIRST_LAUNCH_TIME, 0L);
    }

    /** The settings row. */
    public static UserSettings getSettings() {
        return userSettings;
    }

    public static ThemeMode getThemeMode() {
        return themeMode;
    }

    public static void setThemeMode(ThemeMode mode) {
        // Changes only the in-memory value; the settings row is not written here.
        themeMode = mode;
    }

    /** Null when the stored colour theme is unknown: callers fall back to getDefaultTheme(). */
    public static ColorTheme getColorTheme() {
        return colorTheme;
    }

    public static void setColorTheme(ColorTheme theme) {
        colorTheme = theme;
    }

    public static ColorTheme getDefaultTheme() {
        return ColorTheme.DEFAULT;
    }

    /** The colour themes light enough to need dark text and dark status-bar icons. */
    public static Collection<ColorTheme> lightThemes() {
        List<ColorTheme> light = new ArrayList<>();
        for (ColorTheme theme : ColorTheme.values()) {
            // Luminance runs from 0 to 1. Both this test and the one in getDarkColorThemes are
            // strict, so a palette at exactly 0.5 is in neither list.
            if (ColorUtils.calculateLuminance(theme.getColor()) > 0.5) {
                light.add(theme);
            }
        }
        return light;
    }

    /** Null for the default font. */
    public static Typeface getTypeface() {
        return typeface;
    }

    public static void setTypeface(Typeface font) {
        typeface = font;
    }

    /** The runtime permissions the app cannot work without. */
    public static List<String> getRequiredPermissions() {
        // The fixed-size Arrays.asList result is copied into an ArrayList because the version
        // checks below add to it.
        List<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG));
        // ANSWER_PHONE_CALLS exists from API 26 and POST_NOTIFICATIONS from API 33, so each is
        // required only on those versions and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return permissions;
    }

    /** True while the permissions screen has the user (set when a screen hands over to it). */
    public static void setPermissionsGranted(boolean pending) {
        permissionFlowPending = pending;
    }

    /** True once a screen other than the main one was opened. */
    public static void setSecondaryScreen(boolean secondary) {
        secondaryScreen = secondary;
    }

    public static void setForeground(boolean inForeground) {
        foreground = inForeground;
    }

    public static Object getPendingAction() {
        return pendingAction;
    }

    public static Object getPendingRoute() {
        return pendingRoute;
    }

    public static Date getLastSplashTime() {
        return lastSplashTime;
    }

    public static void setLastSplashTime(Date time) {
        lastSplashTime = time;
    }

    /** True from the start of a splash until the splash hands back. */
    public static void setSplashPending(boolean pending) {
        splashPending = pending;
    }

    /** When the app was first launched, in epoch milliseconds. */
    public static long getFirstLaunchTime() {
        return firstLaunchTime;
    }

    /** This build keeps the backup folder the user picks (no fixed default folder). */
    public static boolean isDefaultBackupFolder() {
        return false;
    }

    /** The cached native ad, or null. */
    public static AdEntry getAd() {
        return ad;
    }

    public static void setAd(AdEntry entry) {
        ad = entry;
    }

    /** The loaded ads waiting for each list, oldest first; every list has a queue. */
    public static Map<ListConfig, Queue<AdEntry>> getAdQueues() {
        // Returns the map itself, not a copy; AppHelper.fillQueue adds to its queues in place and
        // pruneQueue removes from them.
        return adQueues;
    }

    /** Clicks and impressions counted per provider and slot. */
    public static List<AdRecord> getAdRecords() {
        // Returns the shared, mutable list itself rather than a copy.
        return adRecords;
    }

    // Data layer

    /** True while a debugger is attached: the database then logs its queries. */
    public static boolean isDebug() {
        return Debug.isDebuggerConnected();
    }

    // Recents and contact lists

    private static final Map<String, ContactRecord> blockedNumbers = new HashMap<>();
    /**
     * Filled by init from EntryStore. AppHelper.initContacts rewrites EntryStore without touching
     * this map, so the map picks up those changes at the next init.
     */
    private static final Map<String, CallEntry> contacts = new HashMap<>();

    /** The blocklist rules by normalized number (ContactRecord.normalizedEmail). */
    public static Map<String, ContactRecord> getBlockedNumbers() {
        return blockedNumbers;
    }

    /** The known contacts by normalized number. */
    public static Map<String, CallEntry> getContacts() {
        return contacts;
    }

    // Main screen

    /** The palettes dark enough to need light text and icons on them. */
    public static Collection<ColorTheme> getDarkColorThemes() {
        List<ColorTheme> dark = new ArrayList<>();
        for (ColorTheme theme : ColorTheme.values()) {
            if (ColorUtils.calculateLuminance(theme.getColor()) < 0.5) {
                dark.add(theme);
            }
        }
        return dark;
    }

    /**
     * True while a required permission is missing: BaseActivity.onCreate then hands over to the
     * permissions screen and finishes, so the main screen must not build itself.
     */
    public static boolean isBlocked() {
        // Walks the list getRequiredPermissions builds for this API level and stops at the first
        // permission not granted.
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    // Dial pad and calls

    private static final Map<String, LookupEntry> allowedNumbers = new HashMap<>();
    private static final Map<String, ContactRecord> regexes = new HashMap<>();

    /** The font of the dial pad's number field: the app font. */
    public static Typeface getFont() {
        return getTypeface();
    }

    /** The allow-list (LookupStore) by normalized number: these ring whatever the rules say. */
    public static Map<String, LookupEntry> getAllowedNumbers() {
        return allowedNumbers;
    }

    /** Blocking rules by pattern: a ringing number that matches a key is handled by its rule. */
    public static Map<String, ContactRecord> getRegexes() {
        return regexes;
    }

    /**
     * The map a blocking rule belongs in: getRegexes() for a pattern (a rule whose text
     * RecordStore.validateItem keeps raw, by the same test), else getBlockedNumbers(); both are
     * keyed by normalizedEmail.
     */
    public static Map<String, ContactRecord> rulesOf(ContactRecord rule) {
        // The test string is decoded on each call: a rule whose email contains it goes to regexes,
        // any other rule to blockedNumbers.
        return rule.email.contains(StringDecoder.decode(-4145962354075055344L)) ? regexes : blockedNumbers;
    }

    /** The saved SIM rules (Indexer): normalized number to the id of the account that calls it. */
    public static Map<String, String> getSimSettings() {
        // Built anew from Indexer on every call, so a saved rule takes effect at once; two rules
        // with the same key leave the later one.
        Map<String, String> rules = new HashMap<>();
        for (Object item : Indexer.getInstance().query((BaseQuery) null)) {
            SimRule rule = (SimRule) item;
            rules.put(rule.key, rule.accountId);
        }
        return rules;
    }

    // Blocklist and call history

    /**
     * Palettes on which the per-number history tints its action icons with the dialer accent
     * colour instead of the primary colour: the two that clash with a theme mode.
     */
    public static Collection<ColorTheme> getAccentThemes() {
        // EnumSet.of gives a fresh set on each call.
        return EnumSet.of(ColorTheme.DARK_MODE_CLASH, ColorTheme.LIGHT_MODE_CLASH);
    }

    // Settings, premium and permissions

    /*
     * The app lock lives in AppHelper.getPreferences(), under the three keys SettingsActivity
     * removes when the lock is taken off: the method, the secret's hash and the hint.
     */
    private static final long LOCK_METHOD_KEY = -4145855619842782448L;
    private static final long LOCK_SECRET_KEY = -4145855641317618928L;
    private static final long PASSWORD_HINT_KEY = -4145855667087422704L;
    /**
     * lockState and lockDate live only in these fields, so each new process starts with both null.
     */
    private static Object lockState;
    private static Date lockDate;

    /** The lock method, or null when the app is not locked. */
    public static LockMethod getLockMethod() {
        // A missing key gives null, the unlocked state, without calling findByValue.
        String value = AppHelper.getPreferences().getString(StringDecoder.decode(LOCK_METHOD_KEY), null);
        return value == null ? null : AppUtils.findByValue(LockMethod.values(), value);
    }

    public static void setLockMethod(LockMethod method) {
        // A null method removes the key rather than storing anything, so getLockMethod reads null
        // again.
        storeLockValue(LOCK_METHOD_KEY, method == null ? null : method.value());
    }

    /** The PasswordHasher hash of the lock password or PIN, or null. */
    public static String getLockSecret() {
        return AppHelper.getPreferences().getString(StringDecoder.decode(LOCK_SECRET_KEY), null);
    }

    public static void setLockSecret(String secret) {
        storeLockValue(LOCK_SECRET_KEY, secret);
    }

    /** The hint shown after repeated wrong passwords, or null. */
    public static String getPasswordHint() {
        return AppHelper.getPreferences().getString(StringDecoder.decode(PASSWORD_HINT_KEY), null);
    }

    public static void setPasswordHint(String hint) {
        storeLockValue(PASSWORD_HINT_KEY, hint);
    }

    /** The lock state of this run (null: none); kept in memory only. */
    public static void setLockState(Object state) {
        lockState = state;
    }

    /** When the lock was turned on in this run; kept in memory only. */
    public static void setLockDate(Date date) {
        lockDate = date;
    }

    /**
     * Shared by the three lock setters. A null value removes the key and any other value is
     * stored. apply writes to disk in the background but updates the in-memory preferences at
     * once, so the getters see the change immediately.
     */
    private static void storeLockValue(long key, String value) {
        SharedPreferences.Editor editor = AppHelper.getPreferences().edit();
        if (value == null) {
            editor.remove(StringDecoder.decode(key));
        } else {
            editor.putString(StringDecoder.decode(key), value);
        }
        editor.apply();
    }

    private AppSettings() {
    }
}

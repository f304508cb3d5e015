package settings;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import app.dao.ContactRecord;
import app.dao.UserSettings;
import app.store.BaseStore;
import app.store.RecordStore;
import app.store.Settings;
import data.AdEntry;
import data.AdRecord;
import model.ColorTheme;
import model.ListConfig;
import model.ThemeMode;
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
     * Loads the settings row, the values derived from it and the blocked-number map (opening the
     * stores if no session is open yet), and notes the first launch.
     */
    public static void init(Context context) {
        AppSettings.context = context.getApplicationContext();
        BaseStore.open(AppSettings.context);
        userSettings = (UserSettings) Settings.getInstance().query(null).iterator().next();
        themeMode = AppUtils.findByValue(ThemeMode.values(), userSettings.themeMode);
        colorTheme = AppUtils.findByValue(ColorTheme.values(), userSettings.colorTheme);
        typeface = userSettings.font != null ? Typeface.create(userSettings.font, Typeface.NORMAL) : null;
        getBlockedNumbers().clear();
        for (Object record : RecordStore.getInstance().query(null)) {
            getBlockedNumbers().put(((ContactRecord) record).normalizedEmail, (ContactRecord) record);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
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
        List<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG));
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
        return adQueues;
    }

    /** Clicks and impressions counted per provider and slot. */
    public static List<AdRecord> getAdRecords() {
        return adRecords;
    }

    // Data layer

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppSettings() {
    }
}

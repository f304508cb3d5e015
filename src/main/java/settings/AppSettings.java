package settings;

import android.content.SharedPreferences;

import java.util.Date;

import model.LockMethod;
import strings.StringDecoder;
import util.AppHelper;
import util.AppUtils;
import java.util.HashMap;
import java.util.Map;

import app.dao.CallEntry;
import app.dao.ContactRecord;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import model.ColorTheme;

import android.graphics.Typeface;

import app.dao.ContactRecord;
import app.store.Indexer;
import dao.SimRule;
import query.BaseQuery;

import java.util.HashMap;
import java.util.Map;
import android.os.Debug;

/**
 * The app's global state: the settings row and the values derived from it, and what the screens
 * share while the app runs.
 */
public final class AppSettings {

    // Start-up, theming and ads

    // Data layer

    /** True while a debugger is attached: the database then logs its queries. */
    public static boolean isDebug() {
        return Debug.isDebuggerConnected();
    }

    // Recents and contact lists

    private static final Map<String, ContactRecord> blockedNumbers = new HashMap<>();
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
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    // Dial pad and calls

    private static final Map<String, ContactRecord> allowedNumbers = new HashMap<>();
    private static final Map<String, ContactRecord> regexes = new HashMap<>();

    /** The font of the dial pad's number field: the app font. */
    public static Typeface getFont() {
        return getTypeface();
    }

    /** Normalized numbers that always ring, whatever the blocking rules say. */
    public static Map<String, ContactRecord> getAllowedNumbers() {
        return allowedNumbers;
    }

    /** Blocking rules by pattern: a ringing number that matches a key is handled by its rule. */
    public static Map<String, ContactRecord> getRegexes() {
        return regexes;
    }

    /** The saved SIM rules (Indexer): normalized number to the id of the account that calls it. */
    public static Map<String, String> getSimSettings() {
        Map<String, String> rules = new HashMap<>();
        for (Object item : Indexer.getInstance().query((BaseQuery) null)) {
            SimRule rule = (SimRule) item;
            rules.put(rule.key, rule.accountId);
        }
        return rules;
    }

    // Blocklist and call history

    // Settings, premium and permissions

    /*
     * The app lock lives in AppHelper.getPreferences(), under the three keys SettingsActivity
     * removes when the lock is taken off: the method, the secret's hash and the hint.
     */
    private static final long LOCK_METHOD_KEY = -4145855619842782448L;
    private static final long LOCK_SECRET_KEY = -4145855641317618928L;
    private static final long PASSWORD_HINT_KEY = -4145855667087422704L;
    private static Object lockState;
    private static Date lockDate;

    /** The lock method, or null when the app is not locked. */
    public static LockMethod getLockMethod() {
        String value = AppHelper.getPreferences().getString(StringDecoder.decode(LOCK_METHOD_KEY), null);
        return value == null ? null : AppUtils.findByValue(LockMethod.values(), value);
    }

    public static void setLockMethod(LockMethod method) {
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

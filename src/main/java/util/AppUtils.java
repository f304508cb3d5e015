package util;

import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.util.Locale;

import app.dao.ContactRecord;
import app.store.BaseStore;

/**
 * Static utilities.
 */
public final class AppUtils {

    // Start-up, theming and ads

    // Data layer

    /**
     * A phone number as digits only, keypad letters turned into digits and a leading + kept, so
     * that differently written numbers compare equal. Null for null.
     */
    public static String normalize(String number) {
        return number == null ? null : PhoneNumberUtils.normalizeNumber(number);
    }

    /** Text trimmed and in lower case, for comparing; null for null. */
    public static String normalizeText(String text) {
        return text == null ? null : text.trim().toLowerCase(Locale.ROOT);
    }

    /** True when the cache folder holds files, which a new database makes stale. */
    public static boolean isCacheStale() {
        String[] files = BaseStore.getContext().getCacheDir().list();
        return files != null && files.length > 0;
    }

    /** Deletes everything in the cache folder. */
    public static void clearCache() {
        deleteContents(BaseStore.getContext().getCacheDir());
    }

    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }

    /** Trims the rule's name and number; a blank one becomes null. */
    public static void sanitize(ContactRecord record) {
        record.name = blankToNull(record.name);
        record.email = blankToNull(record.email);
    }

    private static String blankToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppUtils() {
    }
}

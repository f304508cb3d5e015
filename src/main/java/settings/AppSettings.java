package settings;

import android.graphics.Typeface;

import app.dao.ContactRecord;
import app.store.Indexer;
import dao.SimRule;
import query.BaseQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's global state: the settings row and the values derived from it, and what the screens
 * share while the app runs.
 */
public final class AppSettings {

    // Start-up, theming and ads

    // Data layer

    // Recents and contact lists

    // Main screen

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

    private AppSettings() {
    }
}

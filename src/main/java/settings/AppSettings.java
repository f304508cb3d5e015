package settings;

import java.util.HashMap;
import java.util.Map;

import app.dao.CallEntry;
import app.dao.ContactRecord;

/**
 * The app's global state: the settings row and the values derived from it, and what the screens
 * share while the app runs.
 */
public final class AppSettings {

    // Start-up, theming and ads

    // Data layer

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

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppSettings() {
    }
}

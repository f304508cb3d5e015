package util;

import android.content.ContentUris;
import android.graphics.Color;
import android.provider.ContactsContract.Contacts;
import android.text.format.DateUtils;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.blocklist.adapter.BaseViewHolder;
import app.dao.CallEntry;
import app.dao.ContactEntry;
import app.dao.ContactRecord;
import app.dao.UserSettings;
import app.store.EntryStore;
import model.ColorTheme;
import model.ThemeMode;
import query.ContactNumberQuery;
import settings.AppSettings;

/**
 * Static helpers that tie the app's parts together.
 */
public final class AppHelper {

    // Start-up, theming and ads

    // Data layer

    // Recents and contact lists

    /** Up to two initials of the contact's name. */
    public static CharSequence getInitials(CallEntry entry) {
        StringBuilder initials = new StringBuilder();
        if (entry.name != null) {
            for (String word : entry.name.trim().split("\\s+")) {
                if (!word.isEmpty() && initials.length() < 2) {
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
        return ColorUtils.calculateLuminance(background) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /** Tint of a selected row: the palette colour, mostly transparent. */
    public static int getHighlightColor(ColorTheme theme) {
        return ColorUtils.setAlphaComponent(theme.getColor(), 0x40);
    }

    /** The user's text colour for the current theme mode, or null for the theme's own. */
    public static Integer getCustomTextColor() {
        UserSettings settings = AppSettings.getSettings();
        ThemeMode mode = AppSettings.getThemeMode();
        return ThemeMode.DARK.equals(mode) ? settings.darkTextColor
                : ThemeMode.LIGHT.equals(mode) ? settings.lightTextColor : null;
    }

    /** Keeps the blocked-numbers map in step with a rule just stored. */
    public static void onNumberBlocked(ContactRecord record) {
        AppSettings.getBlockedNumbers().put(record.normalizedEmail, record);
    }

    /** Keeps the blocked-numbers map in step with a rule just deleted. */
    public static void onNumberUnblocked(ContactRecord record) {
        AppSettings.getBlockedNumbers().remove(record.normalizedEmail);
    }

    /**
     * Fills the details of one list row: a call-log entry gets its number's contact, a contact
     * its photo from the system contacts. Null rows are skipped.
     */
    public static void loadEntry(int position, List items) {
        Object item = items.get(position);
        if (item instanceof ContactEntry && !((ContactEntry) item).loaded) {
            ContactEntry entry = (ContactEntry) item;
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
        for (int i = from; i < from + count && i < items.size(); i++) {
            loadEntry(i, items);
        }
    }

    private static void loadPhoto(CallEntry entry) {
        if (entry.loaded) {
            return;
        }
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
        entry.loaded = true;
    }

    /** Today: the time; yesterday: "yesterday" and the time; older: date and time. */
    public static void showDate(Date date, Date todayStart, Date yesterdayStart, TextView view,
                                DateFormat dateFormat, DateFormat timeFormat) {
        if (date.after(todayStart)) {
            view.setText(timeFormat.format(date));
        } else if (date.after(yesterdayStart)) {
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
        for (TextView text : new TextView[]{holder.title, holder.titleText, holder.subtitleText, holder.detailText}) {
            if (text != null) {
                text.setTextColor(color);
            }
        }
    }

    // Main screen

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppHelper() {
    }
}

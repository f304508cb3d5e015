/*
 * Keeps the app's own call log, one ContactEntry row per call, behind a lazy singleton over the
 * shared database session. appendFilter turns a ContactQuery2 or a CallLogQuery into SQL
 * conditions on call_log. Some of those conditions reach into the contact table through its
 * normalized numbers. query can then attach each row's matching contact through EntryStore.
 * refresh moves settled rows from the system call log into this table, and markViewed and remove
 * change rows in their own transactions.
 */
package app.store;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.CallLog;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import app.dao.CallEntry;
import app.dao.ContactEntry;
import app.dao.ContactEntryDao;
import app.dao.Entity;
import dao.AccountFilters;
import dao.ContactFields;
import query.BaseQuery;
import query.CallLogQuery;
import query.ContactQuery2;
import types.CallDirection;
import util.AppUtils;

/**
 * Store of the app's own call log (ContactEntry rows), written when calls end. Its SQL names the
 * columns of ContactEntryDao and, to match contacts, of CallEntryDao.
 */
public class ContactProvider extends BaseStore {

    /** A system call-log row this much older than now was not logged by the call service. */
    static final long SETTLE_MILLIS = 60000;

    /**
     * Null until the first getInstance; reset clears it so the next call builds a store on the
     * current session's DAO.
     */
    static ContactProvider instance;

    public ContactProvider(ContactEntryDao delegate) {
        super(delegate);
    }

    public static ContactProvider getInstance() {
        if (instance == null) {
            instance = new ContactProvider(database.getContactEntryDao());
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /** Rows are matched by their normalized number, so it is filled in when missing. */
    @Override
    public void checkItem(Entity entity) {
        ContactEntry entry = (ContactEntry) entity;
        // A given normalized number is kept as is; only a missing one is derived from number.
        if (entry.normalizedNumber == null) {
            entry.normalizedNumber = AppUtils.normalize(entry.number);
        }
    }

    @Override
    void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last) {
        // Any query that is not a ContactQuery2 is cast to CallLogQuery, so another query type
        // throws ClassCastException.
        if (query instanceof ContactQuery2) {
            ContactQuery2 q = (ContactQuery2) query;
            // A contactId of 0 means no id filter.
            if (q.contactId != 0) {
                conditions.add("_id = ?");
                args.add(q.contactId);
            }
            // A list that holds the default filter means every account, so no account condition is
            // added; otherwise each account is one placeholder, so two accounts give "IN (?, ?)".
            if (q.accounts != null && !q.accounts.contains(AccountFilters.Defaults.defaultFilter.value)) {
                conditions.add("account_id IN (" + marks(q.accounts.size()) + ")");
                args.addAll(q.accounts);
            }
            if (q.visibleOnly) {
                // SQLite takes the bare _id from the row that holds the group's latest date.
                conditions.add("_id IN (SELECT _id FROM (SELECT _id, MAX(date) FROM call_log GROUP BY normalized_number, day))");
            }
            if (!q.includeHidden) {
                // The type IS NULL test keeps rows with no direction, which NOT IN alone would
                // drop, since NULL NOT IN (...) is not true.
                conditions.add("(type IS NULL OR type NOT IN (?, ?))");
                args.add(CallDirection.REJECTED.value());
                args.add(CallDirection.BLOCKED.value());
            }
            if (q.query != null) {
                // One pattern is added for each of the two placeholders, so both the number and
                // the contact name are matched.
                conditions.add("(number LIKE ? OR " + NAME_MATCH + ")");
                args.add(like(q.query));
                args.add(like(q.query));
            }
            // Text and name each add their own bracketed condition, so when both are set a row
            // must match both.
            appendKinds(q.kinds, q.text, conditions, args);
            appendKinds(q.kinds, q.name, conditions, args);
            if (q.starredOnly) {
                // Keeps calls whose normalized number belongs to any starred contact.
                conditions.add("normalized_number IN (SELECT normalized_number FROM contact WHERE starred = 1)");
            }
            if (q.withNumber) {
                // A NULL number also fails, since NULL <> '' is not true.
                conditions.add("number <> ''");
            }
            if (q.since != null) {
                conditions.add("date >= ?");
                // Compared in milliseconds, the same unit as the stored date.
                args.add(q.since.getTime());
            }
        } else {
            CallLogQuery q = (CallLogQuery) query;
            if (q.id != 0) {
                conditions.add("_id = ?");
                args.add(q.id);
            }
            if (q.number != null) {
                conditions.add("normalized_number = ?");
                // Both sides are normalized, so two spellings of one number find the same rows.
                args.add(AppUtils.normalize(q.number));
            }
            if (q.key != null) {
                conditions.add("lookup_key = ?");
                args.add(q.key);
            }
        }
        // The only sort mode, SortMode.RECENT, is the default order: newest first.
        last.add("date DESC");
    }

    /**
     * Matches rows whose normalized number belongs to a contact with a matching name.
     */
    static final String NAME_MATCH = "normalized_number IN (SELECT normalized_number FROM contact WHERE name LIKE ?)";

    /** Matches the text against the number and/or the contact's name as kinds says (the number when null). */
    private static void appendKinds(List<String> kinds, String text, Collection<String> conditions, Collection<Object> args) {
        if (text == null) {
            return;
        }
        StringBuilder match = new StringBuilder();
        // A null kinds matches the number only. With kinds [PHONE, NAME] and text "ann" the
        // condition is (number LIKE ? OR NAME_MATCH) with two args; with [NAME] it is NAME_MATCH
        // alone.
        if (kinds == null || kinds.contains(ContactFields.Column.PHONE.key)) {
            match.append("number LIKE ?");
            args.add(like(text));
        }
        if (kinds != null && kinds.contains(ContactFields.Column.NAME.key)) {
            match.append(match.length() == 0 ? "" : " OR ").append(NAME_MATCH);
            args.add(like(text));
        }
        conditions.add("(" + match + ")");
    }

    /** With a CallLogQuery whose numberQuery is set, each row's contact is looked up by its number. */
    @Override
    public Collection query(BaseQuery query) {
        // The base query runs first; the contact lookup below only adds data to the rows it
        // returned.
        Collection rows = super.query(query);
        if (query instanceof CallLogQuery && ((CallLogQuery) query).numberQuery != null) {
            for (Object row : rows) {
                ContactEntry entry = (ContactEntry) row;
                ((CallLogQuery) query).numberQuery.number = entry.number;
                Collection contacts = EntryStore.getInstance().query(((CallLogQuery) query).numberQuery);
                // The first contact returned wins when several share the number.
                entry.callEntry = contacts.isEmpty() ? null : (CallEntry) contacts.iterator().next();
            }
        }
        return rows;
    }

    /** Calls of the entry's number on the entry's day. */
    public Integer countCalls(ContactEntry entry) {
        // entry.day must be set, because a null day throws here. The number is normalized the same
        // way checkItem stores it, so a count includes every spelling of the number that day.
        return (int) DatabaseUtils.longForQuery(database.getDatabase(),
                "SELECT COUNT(*) FROM call_log WHERE normalized_number = ? AND day = ?",
                new String[]{AppUtils.normalize(entry.number), String.valueOf(entry.day.getTime())});
    }

    public void markViewed(final List ids) {
        // The whole update runs as one transaction through the session.
        database.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("viewed", 1);
                // Ids are turned into strings because update takes String arguments; a list of 3
                // ids gives "_id IN (?, ?, ?)".
                String[] params = new String[ids.size()];
                for (int i = 0; i < params.length; i++) {
                    params[i] = String.valueOf(ids.get(i));
                }
                database.getDatabase().update(ContactEntryDao.TABLENAME, values, "_id IN (" + marks(params.length) + ")", params);
            }
        });
    }

    /** Removes the whole history of the entry's number. */
    public void remove(final ContactEntry entry) {
        database.execute(new Runnable() {
            @Override
            public void run() {
                // Matches on the normalized number alone, so every day's calls of that number are
                // removed, not just this entry's row.
                database.getDatabase().delete(ContactEntryDao.TABLENAME, "normalized_number = ?",
                        new String[]{AppUtils.normalize(entry.number)});
            }
        });
    }

    /**
     * Moves into this log the system call-log rows of calls that the call service did not log
     * (it removes the rows of those it logs), so recents show every call. Rows of calls that ended
     * less than SETTLE_MILLIS ago are left for a later refresh. Needs the call-log permissions.
     */
    public void refresh() {
        // Both permissions are needed: reading the system log and deleting the rows moved from it.
        // Without either, nothing changes.
        if (context.checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // No selection, so every system row is read; rows that are too recent are skipped one by
        // one below.
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.PHONE_ACCOUNT_ID}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                ContactEntry entry = new ContactEntry();
                entry.number = cursor.getString(1);
                entry.type = cursor.getInt(2);
                // The system log holds seconds, and this table holds milliseconds.
                entry.duration = cursor.getInt(3) * 1000;
                entry.date = new Date(cursor.getLong(4));
                // A call at 10:00:00 lasting 30 s ends at 10:00:30. At 10:01:00 the limit is
                // 10:00:00, so the row is skipped; from 10:01:31 it is moved.
                if (entry.date.getTime() + entry.duration > System.currentTimeMillis() - SETTLE_MILLIS) {
                    continue;
                }
                // The day is midnight in the device's time zone, matching the day that countCalls
                // and the visibleOnly grouping compare.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(entry.date);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                entry.day = calendar.getTime();
                entry.accountId = cursor.getString(5);
                insert(entry);
                // The system row is deleted only after insert returned, so an insert that throws
                // leaves the row in the system log for a later refresh.
                resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?", new String[]{cursor.getString(0)});
            }
        } finally {
            // Closed even when an insert or delete throws, so the cursor is never left open.
            cursor.close();
        }
    }
}

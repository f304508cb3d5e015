/*
 * Maps ContactEntry to the call_log table, one column per stored field. The order of Properties,
 * createTable, bindValues and readEntity must stay the same. Unlike CallEntryDao it writes
 * normalizedNumber as given, so a null one stays NULL unless the store fills it before the write.
 * ContactProvider's SQL uses these column names, including lookup_key for the key field, so
 * renaming a column means changing that SQL too.
 */
package app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import orm.AbstractDao;
import orm.Property;
import ormconfig.DaoConfig;

/**
 * DAO for {@link ContactEntry} entities: the app's call log.
 */
public class ContactEntryDao extends AbstractDao<ContactEntry, Long> {

    public static final String TABLENAME = "call_log";

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity ContactEntry, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, String.class, "number", false, "number");
        public final static Property NormalizedNumber = new Property(2, String.class, "normalizedNumber", false, "normalized_number");
        public final static Property Type = new Property(3, Integer.class, "type", false, "type");
        public final static Property Duration = new Property(4, int.class, "duration", false, "duration");
        public final static Property Date = new Property(5, Date.class, "date", false, "date");
        /**
         * Stored like date; ContactProvider compares it with the millisecond value of a local
         * midnight.
         */
        public final static Property Day = new Property(6, Date.class, "day", false, "day");
        public final static Property AccountId = new Property(7, String.class, "accountId", false, "account_id");
        public final static Property Muted = new Property(8, boolean.class, "muted", false, "muted");
        public final static Property Viewed = new Property(9, boolean.class, "viewed", false, "viewed");
        public final static Property RecordId = new Property(10, String.class, "recordId", false, "record_id");
        /**
         * The field is key, but the column is lookup_key, which queries filter on.
         */
        public final static Property Key = new Property(11, String.class, "key", false, "lookup_key");
    }

    public ContactEntryDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"call_log\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"number\" TEXT,"
                + "\"normalized_number\" TEXT,"
                + "\"type\" INTEGER,"
                + "\"duration\" INTEGER,"
                + "\"date\" INTEGER,"
                + "\"day\" INTEGER,"
                + "\"account_id\" TEXT,"
                + "\"muted\" INTEGER,"
                + "\"viewed\" INTEGER,"
                + "\"record_id\" TEXT,"
                + "\"lookup_key\" TEXT)");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactEntry entity) {
        // Cleared first, so a null value left unbound is NULL rather than the last entity's value.
        stmt.clearBindings();
        bind(stmt, 1, entity.id);
        bind(stmt, 2, entity.number);
        // Written as given; ContactProvider.checkItem is where a missing value gets filled.
        bind(stmt, 3, entity.normalizedNumber);
        bind(stmt, 4, entity.type);
        // A primitive int, so it always binds a number, never NULL.
        bind(stmt, 5, entity.duration);
        bind(stmt, 6, entity.date);
        bind(stmt, 7, entity.day);
        bind(stmt, 8, entity.accountId);
        // Booleans are bound as numbers and read back below as nonzero means true.
        bind(stmt, 9, entity.muted);
        bind(stmt, 10, entity.viewed);
        bind(stmt, 11, entity.recordId);
        bind(stmt, 12, entity.key);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column reads as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactEntry readEntity(Cursor cursor, int offset) {
        ContactEntry entity = new ContactEntry();
        // Reads run in Properties order, one per column from offset to offset plus 11.
        entity.id = readLong(cursor, offset + 0);
        entity.number = cursor.getString(offset + 1);
        entity.normalizedNumber = cursor.getString(offset + 2);
        // readInt keeps a NULL type as null, which the hidden-type filter in ContactProvider
        // treats as neither rejected nor blocked.
        entity.type = readInt(cursor, offset + 3);
        entity.duration = cursor.getInt(offset + 4);
        entity.date = readDate(cursor, offset + 5);
        entity.day = readDate(cursor, offset + 6);
        entity.accountId = cursor.getString(offset + 7);
        // A muted value of 1 reads back as true, 0 as false.
        entity.muted = cursor.getShort(offset + 8) != 0;
        entity.viewed = cursor.getShort(offset + 9) != 0;
        entity.recordId = cursor.getString(offset + 10);
        entity.key = cursor.getString(offset + 11);
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(ContactEntry entity, long rowId) {
        // Gives the entity its new rowid, so markViewed and later updates can name it.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ContactEntry entity) {
        return entity != null ? entity.id : null;
    }
}

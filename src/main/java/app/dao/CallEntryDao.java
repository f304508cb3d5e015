/*
 * Maps CallEntry to the contact table in the order that Properties, createTable, bindValues and
 * readEntity all follow. The table has one more column than the entity has fields:
 * normalized_number. bindValues computes it from number on every write, and readEntity skips it.
 * Other stores' SQL matches numbers and starred contacts against that column, so it must keep
 * following number.
 */
package app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import orm.AbstractDao;
import orm.Property;
import ormconfig.DaoConfig;
import util.AppUtils;

/**
 * DAO for {@link CallEntry} entities: the copy of the system contacts. The normalized number is
 * written from the number, for matching, and not read back.
 */
public class CallEntryDao extends AbstractDao<CallEntry, Long> {

    public static final String TABLENAME = "contact";

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity CallEntry, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Number = new Property(2, String.class, "number", false, "number");
        /**
         * Has no field in CallEntry, so ordinal 3 is written but never read into the entity.
         */
        public final static Property NormalizedNumber = new Property(3, String.class, "normalizedNumber", false, "normalized_number");
        public final static Property Starred = new Property(4, boolean.class, "starred", false, "starred");
        public final static Property Photo = new Property(5, byte[].class, "photo", false, "photo");
        public final static Property Type = new Property(6, Integer.class, "type", false, "type");
        public final static Property ContactId = new Property(7, long.class, "contactId", false, "contact_id");
        public final static Property Date = new Property(8, Date.class, "date", false, "date");
    }

    public CallEntryDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The column list must keep the Properties order, since readEntity reads by position.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"contact\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"name\" TEXT,"
                + "\"number\" TEXT,"
                + "\"normalized_number\" TEXT,"
                + "\"starred\" INTEGER,"
                + "\"photo\" BLOB,"
                + "\"type\" INTEGER,"
                + "\"contact_id\" INTEGER,"
                + "\"date\" INTEGER)");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CallEntry entity) {
        // Cleared first, so a null value left unbound is NULL rather than the last entity's value.
        stmt.clearBindings();
        bind(stmt, 1, entity.id);
        bind(stmt, 2, entity.name);
        bind(stmt, 3, entity.number);
        // Recomputed on each insert or update, so the normalized copy follows any change to number
        // without the caller doing anything.
        bind(stmt, 4, AppUtils.normalize(entity.number));
        // Bound from a boolean and read back in readEntity as nonzero means true.
        bind(stmt, 5, entity.starred);
        bind(stmt, 6, entity.photo);
        bind(stmt, 7, entity.type);
        bind(stmt, 8, entity.contactId);
        bind(stmt, 9, entity.date);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CallEntry readEntity(Cursor cursor, int offset) {
        CallEntry entity = new CallEntry();
        entity.id = readLong(cursor, offset + 0);
        entity.name = cursor.getString(offset + 1);
        entity.number = cursor.getString(offset + 2);
        // Offset 3, the normalized number, is skipped on purpose, which is why the reads jump from
        // 2 to 4.
        entity.starred = cursor.getShort(offset + 4) != 0;
        entity.photo = cursor.getBlob(offset + 5);
        // readInt keeps a NULL type as null, unlike the primitive contactId read below.
        entity.type = readInt(cursor, offset + 6);
        entity.contactId = cursor.getLong(offset + 7);
        entity.date = readDate(cursor, offset + 8);
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(CallEntry entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(CallEntry entity) {
        return entity != null ? entity.id : null;
    }
}

/*
 * Maps LookupEntry to the allowed_number table. Properties, createTable, bindValues and readEntity
 * all follow one column order: id, number, normalized number, date. The normalized number is
 * written exactly as the entity holds it, so whoever saves an entry must fill normalizedEmail
 * first.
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
 * DAO for {@link LookupEntry} entities: the allowed numbers.
 */
public class LookupEntryDao extends AbstractDao<LookupEntry, Long> {

    public static final String TABLENAME = "allowed_number";

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity LookupEntry, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, String.class, "number", false, "number");
        /**
         * The Java name normalizedEmail maps to the column normalized_number.
         */
        public final static Property NormalizedEmail = new Property(2, String.class, "normalizedEmail", false, "normalized_number");
        public final static Property Date = new Property(3, Date.class, "date", false, "date");
    }

    public LookupEntryDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the statement fails when the table already exists.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"allowed_number\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"number\" TEXT,"
                + "\"normalized_number\" TEXT,"
                + "\"date\" INTEGER)");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LookupEntry entity) {
        // Cleared first, so a null value left unbound is NULL rather than the last entity's value.
        stmt.clearBindings();
        bind(stmt, 1, entity.id);
        bind(stmt, 2, entity.number);
        // Not derived from number as CallEntryDao does, so a null value leaves the column NULL.
        bind(stmt, 3, entity.normalizedEmail);
        bind(stmt, 4, entity.date);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column reads as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LookupEntry readEntity(Cursor cursor, int offset) {
        LookupEntry entity = new LookupEntry();
        // Offsets 0 to 3 follow the Properties ordinals.
        entity.id = readLong(cursor, offset + 0);
        entity.number = cursor.getString(offset + 1);
        entity.normalizedEmail = cursor.getString(offset + 2);
        entity.date = readDate(cursor, offset + 3);
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(LookupEntry entity, long rowId) {
        // Gives the entity its new rowid, so later updates find the same row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(LookupEntry entity) {
        return entity != null ? entity.id : null;
    }
}

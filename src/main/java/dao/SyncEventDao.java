/*
 * Maps SyncEvent objects to the sync_event table for the ORM base class. It binds id, type and
 * date in column order and reads them back at the same cursor offsets.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import app.dao.BaseAdapter;
import orm.AbstractDao;
import orm.Property;
import ormconfig.DaoConfig;

/**
 * DAO for {@link SyncEvent} entities: the change log. Its key is the changed entity's id, so a new
 * event replaces the last one.
 */
public class SyncEventDao extends AbstractDao<SyncEvent, Long> {

    public static final String TABLENAME = "sync_event";

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity SyncEvent, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "type");
        public final static Property Date = new Property(2, Date.class, "date", false, "date");
    }

    public SyncEventDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ON CONFLICT REPLACE on the primary key means that inserting an event for id 42 when one
        // is already stored deletes the old row, so only the latest type and date for that id
        // remain. The type plays no part in this; the id alone decides which row is replaced.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"sync_event\" ("
                + "\"_id\" INTEGER PRIMARY KEY ON CONFLICT REPLACE,"
                + "\"type\" TEXT,"
                + "\"date\" INTEGER)");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SyncEvent entity) {
        // Cleared first, so a null value left unbound is NULL rather than the last entity's value.
        stmt.clearBindings();
        // The changed entity's id is bound as _id itself. A null id leaves the column NULL, so
        // SQLite assigns a new row id.
        bind(stmt, 1, entity.id);
        bind(stmt, 2, entity.type);
        bind(stmt, 3, entity.date);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SyncEvent readEntity(Cursor cursor, int offset) {
        SyncEvent entity = new SyncEvent();
        entity.id = readLong(cursor, offset + 0);
        entity.type = cursor.getString(offset + 1);
        entity.date = readDate(cursor, offset + 2);
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(SyncEvent entity, long rowId) {
        // When an id was bound, SQLite uses it as the row id, so this writes back the same value.
        // Only a null id receives a newly assigned one.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(SyncEvent entity) {
        return entity != null ? entity.id : null;
    }
}

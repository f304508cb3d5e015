/*
 * Maps BlockedCallEntry to the blocked_call table for the generic AbstractDao. createTable defines
 * the columns, bindValues writes an entity into a statement, and readEntity rebuilds one from a
 * cursor. These three and Properties share one column order: id, name, number, date, account id. A
 * new column must change all four in step, or values land in the wrong columns.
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
 * DAO for {@link BlockedCallEntry} entities: the blocked-call log.
 */
public class BlockedCallEntryDao extends AbstractDao<BlockedCallEntry, Long> {

    public static final String TABLENAME = "blocked_call";

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity BlockedCallEntry, in column order.
     */
    public static class Properties {
        /**
         * Ordinals are 0-based cursor positions, and the bind indexes in bindValues are these plus
         * one; for example, Number is ordinal 2 and bind index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Number = new Property(2, String.class, "number", false, "number");
        public final static Property Date = new Property(3, Date.class, "date", false, "date");
        public final static Property AccountId = new Property(4, String.class, "accountId", false, "account_id");
    }

    public BlockedCallEntryDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the statement fails when the table already exists.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"blocked_call\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"name\" TEXT,"
                + "\"number\" TEXT,"
                + "\"date\" INTEGER,"
                + "\"account_id\" TEXT)");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BlockedCallEntry entity) {
        // Cleared first, so a null value left unbound is NULL rather than the last entity's value.
        stmt.clearBindings();
        // A null id binds NULL, so SQLite gives an INTEGER PRIMARY KEY row a new rowid on insert.
        bind(stmt, 1, entity.id);
        bind(stmt, 2, entity.name);
        bind(stmt, 3, entity.number);
        bind(stmt, 4, entity.date);
        bind(stmt, 5, entity.accountId);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks for NULL first, so an unsaved or missing key reads as null rather than as a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BlockedCallEntry readEntity(Cursor cursor, int offset) {
        BlockedCallEntry entity = new BlockedCallEntry();
        // Every read adds offset, so this entity's columns may start at any position in a wider
        // cursor row.
        entity.id = readLong(cursor, offset + 0);
        entity.name = cursor.getString(offset + 1);
        entity.number = cursor.getString(offset + 2);
        entity.date = readDate(cursor, offset + 3);
        entity.accountId = cursor.getString(offset + 4);
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(BlockedCallEntry entity, long rowId) {
        // Copies the new rowid into the entity, so later updates and deletes of the same object
        // find its row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(BlockedCallEntry entity) {
        return entity != null ? entity.id : null;
    }
}

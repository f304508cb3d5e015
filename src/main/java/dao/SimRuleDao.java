/*
 * Maps SimRule objects to the sim_rule table for the ORM base class. It binds the four fields in
 * column order and reads them back from a cursor at the same offsets. The unique constraint on
 * lookup_key makes the database itself keep a single rule per key.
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
 * DAO for {@link SimRule} entities: the per-number SIM rules. A new rule for a key replaces the
 * old one.
 */
public class SimRuleDao extends AbstractDao<SimRule, Long> {

    public static final String TABLENAME = "sim_rule";

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity SimRule, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "lookup_key");
        public final static Property AccountId = new Property(2, String.class, "accountId", false, "account_id");
        public final static Property Date = new Property(3, Date.class, "date", false, "date");
    }

    public SimRuleDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ON CONFLICT REPLACE, inserting a rule whose lookup_key is already stored deletes
        // the old row first. For example, if the rule for a key sits at _id 3, a new rule for that
        // key is stored under a new _id and row 3 is gone. SQLite treats NULL keys as distinct, so
        // rules with a null key do not replace each other.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"sim_rule\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"lookup_key\" TEXT UNIQUE ON CONFLICT REPLACE,"
                + "\"account_id\" TEXT,"
                + "\"date\" INTEGER)");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SimRule entity) {
        // Cleared first, so a null value left unbound is NULL rather than the last entity's value.
        stmt.clearBindings();
        // Bind positions are 1-based and the cursor offsets in readEntity are 0-based, so
        // account_id is bound at 3 and read at offset + 2.
        bind(stmt, 1, entity.id);
        bind(stmt, 2, entity.key);
        bind(stmt, 3, entity.accountId);
        bind(stmt, 4, entity.date);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SimRule readEntity(Cursor cursor, int offset) {
        SimRule entity = new SimRule();
        entity.id = readLong(cursor, offset + 0);
        entity.key = cursor.getString(offset + 1);
        entity.accountId = cursor.getString(offset + 2);
        entity.date = readDate(cursor, offset + 3);
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(SimRule entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(SimRule entity) {
        return entity != null ? entity.id : null;
    }
}

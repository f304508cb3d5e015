/*
 * Maps ContactRecord entities to the block_rule table for the orm base class. Properties lists the
 * columns with 0-based ordinals. bindValues writes them in that order at 1-based statement
 * indexes, and readEntity reads them back from a cursor at offset plus ordinal, so all three must
 * stay aligned with createTable's column order. The id column is the key: readKey and getKey
 * return it, and updateKeyAfterInsert stores the new row id in the entity.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import app.dao.BaseAdapter;
import app.dao.ContactRecord;
import orm.AbstractDao;
import orm.Property;
import ormconfig.DaoConfig;

/**
 * DAO for {@link ContactRecord} entities: the blocklist rules. Email holds the normalized number,
 * Mobile the number as entered and Phone the action.
 */
public class ContactDao extends AbstractDao<ContactRecord, Long> {

    public static final String TABLENAME = "block_rule";

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity ContactRecord, in column order.
     */
    public static class Properties {
        /**
         * The last argument names the column in createTable, and the first must equal that
         * column's position there.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Email = new Property(2, String.class, "normalizedEmail", false, "normalized_number");
        public final static Property Mobile = new Property(3, String.class, "email", false, "number");
        public final static Property Phone = new Property(4, String.class, "action", false, "action");
        public final static Property Favorite = new Property(5, boolean.class, "favorite", false, "favorite");
        public final static Property Created = new Property(6, Date.class, "created", false, "created");
        public final static Property Updated = new Property(7, Date.class, "updated", false, "updated");
    }

    public ContactDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The boolean and Date fields use INTEGER columns; readEntity turns a favorite value of 0
        // into false and any other value into true.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"block_rule\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"name\" TEXT,"
                + "\"normalized_number\" TEXT,"
                + "\"number\" TEXT,"
                + "\"action\" TEXT,"
                + "\"favorite\" INTEGER,"
                + "\"created\" INTEGER,"
                + "\"updated\" INTEGER)");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactRecord entity) {
        // Cleared first, so a null value left unbound is NULL rather than the last entity's value.
        stmt.clearBindings();
        // Index 1 is _id. A null id is left unbound, which after clearBindings means NULL, so the
        // INTEGER PRIMARY KEY column gets a new row id from SQLite.
        bind(stmt, 1, entity.id);
        bind(stmt, 2, entity.name);
        bind(stmt, 3, entity.normalizedEmail);
        bind(stmt, 4, entity.email);
        bind(stmt, 5, entity.action);
        bind(stmt, 6, entity.favorite);
        bind(stmt, 7, entity.created);
        bind(stmt, 8, entity.updated);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null rather than 0 for a NULL key column, so a NULL _id is not read as id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactRecord readEntity(Cursor cursor, int offset) {
        ContactRecord entity = new ContactRecord();
        entity.id = readLong(cursor, offset + 0);
        entity.name = cursor.getString(offset + 1);
        entity.normalizedEmail = cursor.getString(offset + 2);
        entity.email = cursor.getString(offset + 3);
        entity.action = cursor.getString(offset + 4);
        entity.favorite = cursor.getShort(offset + 5) != 0;
        entity.created = readDate(cursor, offset + 6);
        entity.updated = readDate(cursor, offset + 7);
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(ContactRecord entity, long rowId) {
        // Stores the id SQLite assigned, so the entity can be updated or deleted by key after the
        // insert.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ContactRecord entity) {
        // A null entity and an unsaved one both give a null key.
        return entity != null ? entity.id : null;
    }
}

/*
 * Maps Note objects to and from rows of a four-column SQLite table for AbstractDao. bindValues
 * fills a statement, readKey and readEntity rebuild a key or a Note from a cursor row, and
 * updateKeyAfterInsert copies the new row id back. Property ordinal n is read at cursor column
 * offset + n and bound at index n + 1.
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
 * DAO for {@link Note} entities.
*/
public class NoteDao extends AbstractDao<Note, Long> {

    public static final String TABLENAME = strings.StringDecoder.decode(-4145926100256109808L);

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity Note, in column order.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, strings.StringDecoder.decode(-4145929622129292528L), true, strings.StringDecoder.decode(-4145929673668900080L));
        public final static Property Name = new Property(1, String.class, strings.StringDecoder.decode(-4145929733798442224L), false, strings.StringDecoder.decode(-4145929768158180592L));
        public final static Property Text = new Property(2, String.class, strings.StringDecoder.decode(-4145929806812886256L), false, strings.StringDecoder.decode(-4145929858352493808L));
        public final static Property Date = new Property(3, Date.class, strings.StringDecoder.decode(-4145929914187068656L), false, strings.StringDecoder.decode(-4145929978611578096L));
    };


    public NoteDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? strings.StringDecoder.decode(-4145925125298533616L): strings.StringDecoder.decode(-4145925189723043056L);
        db.execSQL(strings.StringDecoder.decode(-4145925194018010352L) + constraint + strings.StringDecoder.decode(-4145925254147552496L));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Note entity) {
        // Needed because the statement is reused: a null id is skipped below, and without clearing
        // it would keep the previous note's id.
        stmt.clearBindings();

        Long id = entity.getIdValue();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Name, text and date must be non-null: bindString throws IllegalArgumentException on
        // null, and getDateValue().getTime() throws NullPointerException.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getText());
        // The date is stored as epoch milliseconds, and readEntity turns the long back into a
        // Date.
        stmt.bindLong(4, entity.getDateValue().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 3 in Properties order, so with offset 0 the id is
        // column 0 and the date is column 3; only the id is null-checked.
        Note entity = new Note(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // text
            new java.util.Date(cursor.getLong(offset + 3)) // date
        );
        return entity;
    }
    
    @Override
    protected Long updateKeyAfterInsert(Note entity, long rowId) {
        // Keeps the entity's id in step with the inserted row, so getKey returns the row id
        // afterwards.
        entity.setIdValue(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Note entity) {
        if(entity != null) {
            return entity.getIdValue();
        } else {
            return null;
        }
    }
    
}

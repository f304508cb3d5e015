/*
 * Maps Session objects to and from rows of a seven-column SQLite table for AbstractDao. bindValues
 * fills a statement, and readKey and readEntity rebuild a key or a Session from a cursor row. The
 * key goes through getIdValue and setIdValue, which use the id field, and not through getId, which
 * in Session returns null. Property ordinal n is read at cursor column offset + n and bound at
 * index n + 1.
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
 * DAO for {@link Session} entities.
*/
public class SessionDao extends AbstractDao<Session, Long> {

    public static final String TABLENAME = strings.StringDecoder.decode(-4145934080305345776L);

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity Session, in column order.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, strings.StringDecoder.decode(-4145931486145098992L), true, strings.StringDecoder.decode(-4145931537684706544L));
        public final static Property Name = new Property(1, String.class, strings.StringDecoder.decode(-4145931593519281392L), false, strings.StringDecoder.decode(-4145931614994117872L));
        public final static Property Token = new Property(2, String.class, strings.StringDecoder.decode(-4145931636468954352L), false, strings.StringDecoder.decode(-4145931688008561904L));
        public final static Property Device = new Property(3, String.class, strings.StringDecoder.decode(-4145931743843136752L), false, strings.StringDecoder.decode(-4145931967181436144L));
        public final static Property Start = new Property(4, Date.class, strings.StringDecoder.decode(-4145932211994572016L), false, strings.StringDecoder.decode(-4145932263534179568L));
        public final static Property End = new Property(5, Date.class, strings.StringDecoder.decode(-4145932319368754416L), false, strings.StringDecoder.decode(-4145932375203329264L));
        public final static Property LastSeen = new Property(6, Date.class, strings.StringDecoder.decode(-4145932435332871408L), false, strings.StringDecoder.decode(-4145932499757380848L));
    };


    public SessionDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? strings.StringDecoder.decode(-4145932572771824880L): strings.StringDecoder.decode(-4145932637196334320L);
        db.execSQL(strings.StringDecoder.decode(-4145932641491301616L) + constraint + strings.StringDecoder.decode(-4145932701620843760L));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Session entity) {
        // Clears the previous session's values, so a skipped id or name is bound as NULL rather
        // than left over from the last row.
        stmt.clearBindings();

        Long id = entity.getIdValue();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Name is the only nullable column besides the id; a null name leaves parameter 2 NULL,
        // and readEntity maps it back to null.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Token and device must be non-null, because bindString throws IllegalArgumentException on
        // null.
        stmt.bindString(3, entity.getToken());
        stmt.bindString(4, entity.getDevice());
        // All three dates are bound as epoch milliseconds, and each must be non-null or getTime
        // throws NullPointerException.
        stmt.bindLong(5, entity.getStart().getTime());
        stmt.bindLong(6, entity.getEnd().getTime());
        stmt.bindLong(7, entity.getLastSeen().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Session readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 6 in Properties order; only id and name are
        // null-checked. Each date is rebuilt from its millisecond value, so a stored 60000 becomes
        // one minute after the epoch.
        Session entity = new Session(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // token
            cursor.getString(offset + 3), // device
            new java.util.Date(cursor.getLong(offset + 4)), // start
            new java.util.Date(cursor.getLong(offset + 5)), // end
            new java.util.Date(cursor.getLong(offset + 6)) // lastSeen
        );
        return entity;
    }
    
    @Override
    protected Long updateKeyAfterInsert(Session entity, long rowId) {
        // Stores the inserted row id through setIdValue, the same field that getKey reads through
        // getIdValue.
        entity.setIdValue(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Session entity) {
        if(entity != null) {
            return entity.getIdValue();
        } else {
            return null;
        }
    }
    
}

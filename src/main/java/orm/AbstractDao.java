/*
 * Implements DataDelegate's writes and queries for one table by building SQL from DaoConfig's
 * table name and columns, each wrapped in double quotes. The subclass binds an entity's values and
 * reads rows back. Columns always follow the order of config.properties, so bindValues must bind
 * parameters 1 to n in that order, and readEntity must read columns in the same order from the
 * given offset. save chooses between updateRow and insert, insert hands the new row id to
 * updateKeyAfterInsert, and rawQuery defers its select until list() is called. The static helpers
 * store booleans as 1 or 0 and dates as epoch milliseconds, both when writing and when building
 * query arguments.
 */
package orm;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dao.BaseAdapter;
import ormconfig.DaoConfig;

/**
 * Base of the DAOs: builds the insert, update, delete and select statements from the config's
 * table and columns (identifiers quoted), and leaves binding and reading rows to the subclass.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractDao<T, K> implements DataDelegate {

    protected final DaoConfig config;
    protected final SQLiteDatabase db;
    protected final BaseAdapter session;
    private final String table;
    /**
     * The select list is built once in the constructor, with each column prefixed by the alias T
     * that rawQuery gives the table.
     */
    private final String columns;
    /**
     * Holds the last property flagged primaryKey and stays null when none is flagged; updateRow
     * and delete read its column name.
     */
    private final Property pk;

    public AbstractDao(DaoConfig config, BaseAdapter session) {
        this.config = config;
        this.db = config.db;
        this.session = session;
        this.table = quote(config.tablename);
        StringBuilder cols = new StringBuilder();
        Property key = null;
        for (Property property : config.properties) {
            // For columns _id and NAME this yields T."_id",T."NAME"; the leading comma is skipped
            // only while the builder is still empty.
            cols.append(cols.length() == 0 ? "" : ",").append("T.").append(quote(property.columnName));
            if (property.primaryKey) {
                key = property;
            }
        }
        this.columns = cols.toString();
        this.pk = key;
    }

    protected abstract void bindValues(SQLiteStatement stmt, T entity);

    protected abstract K readKey(Cursor cursor, int offset);

    protected abstract T readEntity(Cursor cursor, int offset);

    protected abstract K updateKeyAfterInsert(T entity, long rowId);

    protected abstract K getKey(T entity);

    @Override
    public void insert(Object entity) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Property property : config.properties) {
            names.append(names.length() == 0 ? "" : ",").append(quote(property.columnName));
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        // The statement is rebuilt on every call; for columns a and b its text is INSERT INTO "t"
        // ("a","b") VALUES (?,?).
        SQLiteStatement stmt = db.compileStatement("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")");
        try {
            bindValues(stmt, (T) entity);
            // executeInsert returns the new row id, which updateKeyAfterInsert writes back into
            // the entity; the finally block closes the statement even if binding or inserting
            // throws.
            updateKeyAfterInsert((T) entity, stmt.executeInsert());
        } finally {
            stmt.close();
        }
    }

    @Override
    public void update(Object entity) {
        updateRow((T) entity);
    }

    /** Returns the number of rows written: 0 when no row has the entity's key. */
    private int updateRow(T entity) {
        StringBuilder sets = new StringBuilder();
        for (Property property : config.properties) {
            sets.append(sets.length() == 0 ? "" : ",").append(quote(property.columnName)).append("=?");
        }
        // The key placeholder comes after the n SET placeholders, so it is parameter n+1.
        SQLiteStatement stmt = db.compileStatement("UPDATE " + table + " SET " + sets + " WHERE " + quote(pk.columnName) + "=?");
        try {
            bindValues(stmt, entity);
            // With three properties, bindValues fills parameters 1 to 3 and the key goes to 4;
            // bindObjectToProgram picks the bind call from the key's runtime type.
            DatabaseUtils.bindObjectToProgram(stmt, config.properties.length + 1, getKey(entity));
            // Returns the number of rows changed, which save reads to decide whether it must
            // insert instead.
            return stmt.executeUpdateDelete();
        } finally {
            stmt.close();
        }
    }

    @Override
    public void save(Object entity) {
        // A null key goes straight to insert and skips the update; a key that matches no row makes
        // updateRow return 0 and also falls through to insert.
        if (getKey((T) entity) == null || updateRow((T) entity) == 0) {
            insert(entity);
        }
    }

    @Override
    public void delete(Object entity) {
        // The key is passed as a text argument through toArg, the same conversion rawQuery applies
        // to its args.
        db.delete(table, quote(pk.columnName) + "=?", new String[]{toArg(getKey((T) entity))});
    }

    @Override
    public void deleteAll() {
        // A null where clause deletes every row in the table.
        db.delete(table, null, null);
    }

    @Override
    public Rows rawQuery(final String where, final Object... args) {
        // Returns at once; nothing touches the database until list() is called, and each call to
        // list() runs the query again.
        return new Rows() {
            @Override
            public List list() {
                // Args are converted on every call with toArg, so a Date or Boolean argument
                // matches the value that bind stored.
                String[] params = new String[args.length];
                for (int i = 0; i < args.length; i++) {
                    params[i] = toArg(args[i]);
                }
                // where comes after the alias T, so it can refer to T."col" and must begin with
                // its own keyword, such as WHERE or ORDER BY; an empty string selects the whole
                // table.
                Cursor cursor = db.rawQuery("SELECT " + columns + " FROM " + table + " T " + where, params);
                try {
                    List<T> rows = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Offset 0 works because the select list holds exactly the properties, in
                        // order.
                        rows.add(readEntity(cursor, 0));
                    }
                    return rows;
                } finally {
                    // The cursor is closed even if readEntity throws.
                    cursor.close();
                }
            }
        };
    }

    /**
     * Binds one value for bindValues: text, numbers, booleans as 1 or 0, dates as epoch
     * milliseconds and bytes as a blob. Null binds nothing, so it stays NULL after clearBindings.
     */
    protected static void bind(SQLiteStatement stmt, int index, Object value) {
        if (value instanceof byte[]) {
            stmt.bindBlob(index, (byte[]) value);
        } else if (value instanceof String) {
            stmt.bindString(index, (String) value);
        } else if (value instanceof Boolean) {
            stmt.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            stmt.bindLong(index, ((Date) value).getTime());
        } else if (value != null) {
            // Any other non-null value must be a Number and is bound through longValue, so Integer
            // 5 binds as 5L.
            stmt.bindLong(index, ((Number) value).longValue());
        }
    }

    protected static Long readLong(Cursor cursor, int index) {
        // A NULL column becomes a Java null rather than whatever getLong returns for a NULL
        // column.
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    protected static Integer readInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    protected static Date readDate(Cursor cursor, int index) {
        // Wraps the stored epoch milliseconds back into a Date, reversing what bind does.
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    /** Query args as text: booleans as 1 or 0 and dates as epoch milliseconds, as bind stores them. */
    static String toArg(Object value) {
        if (value instanceof Boolean) {
            // true gives "1", and a Date at 1000 ms gives "1000"; any other value goes through
            // String.valueOf.
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }

    static String quote(String identifier) {
        // Wrapping the name in double quotes makes SQL read table and column names as identifiers.
        return '"' + identifier + '"';
    }
}

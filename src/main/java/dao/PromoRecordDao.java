/*
 * Maps ContactRecord objects to rows of the promo_app table and back, for the ORM base class.
 * bindValues writes the fields into a prepared statement in column order, and readEntity reads
 * them back from a cursor at the same positions. The static helpers turn the three bitmaps into
 * PNG blobs and back. After an insert, the new row id becomes the entity's id.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import app.dao.BaseAdapter;
import orm.AbstractDao;
import orm.Property;
import ormconfig.DaoConfig;

/**
 * DAO for {@link ContactRecord} entities: the promoted apps; images are stored as PNG.
 */
public class PromoRecordDao extends AbstractDao<ContactRecord, Long> {

    public static final String TABLENAME = "promo_app";

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity ContactRecord, in column order.
     */
    public static class Properties {
        /**
         * Each ordinal is both the cursor offset and the bind position minus one. A column added
         * here must also be added at the same place in createTable, bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "lookup_key");
        public final static Property Title = new Property(2, String.class, "title", false, "title");
        public final static Property Summary = new Property(3, String.class, "summary", false, "summary");
        public final static Property PackageName = new Property(4, String.class, "packageName", false, "package_name");
        public final static Property Icon = new Property(5, Bitmap.class, "icon", false, "icon");
        public final static Property Banner = new Property(6, Bitmap.class, "banner", false, "banner");
        public final static Property Logo = new Property(7, Bitmap.class, "logo", false, "logo");
        public final static Property Date = new Property(8, Date.class, "date", false, "date");
    }

    public PromoRecordDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Because _id is an INTEGER PRIMARY KEY, SQLite uses it as the row id, and a row inserted
        // with a null id gets a fresh one.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"promo_app\" ("
                + "\"_id\" INTEGER PRIMARY KEY,"
                + "\"lookup_key\" TEXT,"
                + "\"title\" TEXT,"
                + "\"summary\" TEXT,"
                + "\"package_name\" TEXT,"
                + "\"icon\" BLOB,"
                + "\"banner\" BLOB,"
                + "\"logo\" BLOB,"
                + "\"date\" INTEGER)");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactRecord entity) {
        // Cleared first, so a null value left unbound is NULL rather than the last entity's value.
        stmt.clearBindings();
        // Statement positions start at 1 but cursor offsets start at 0, so title is bound at 3 and
        // read at offset + 2.
        bind(stmt, 1, entity.id);
        bind(stmt, 2, entity.key);
        bind(stmt, 3, entity.title);
        bind(stmt, 4, entity.summary);
        bind(stmt, 5, entity.packageName);
        // Each image is encoded again on every save. A null bitmap gives a null blob, and because
        // the bindings were cleared, that column stays NULL.
        bind(stmt, 6, toPng(entity.icon));
        bind(stmt, 7, toPng(entity.banner));
        bind(stmt, 8, toPng(entity.logo));
        bind(stmt, 9, entity.date);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a wider cursor. A NULL _id gives
        // null here instead of the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactRecord readEntity(Cursor cursor, int offset) {
        // Reads the columns at the same positions bindValues writes them, and passes the three
        // image columns through readBitmap.
        ContactRecord entity = new ContactRecord();
        entity.id = readLong(cursor, offset + 0);
        entity.key = cursor.getString(offset + 1);
        entity.title = cursor.getString(offset + 2);
        entity.summary = cursor.getString(offset + 3);
        entity.packageName = cursor.getString(offset + 4);
        entity.icon = readBitmap(cursor, offset + 5);
        entity.banner = readBitmap(cursor, offset + 6);
        entity.logo = readBitmap(cursor, offset + 7);
        entity.date = readDate(cursor, offset + 8);
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(ContactRecord entity, long rowId) {
        // The row id SQLite assigned is written back, so the entity carries the key of the row it
        // was just stored in.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ContactRecord entity) {
        return entity != null ? entity.id : null;
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. The whole image is encoded
     * into memory at once.
     */
    static byte[] toPng(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static Bitmap readBitmap(Cursor cursor, int index) {
        // A NULL column returns null without any decoding. Bytes that are not a readable image
        // also end up as null, because BitmapFactory returns null for them.
        byte[] bytes = cursor.getBlob(index);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

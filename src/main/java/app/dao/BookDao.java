/*
 * Maps UserSettings objects to and from rows of one SQLite table, whose twelve columns follow the
 * Properties order. AbstractDao calls bindValues to fill an insert or update statement, readKey
 * and readEntity to turn a cursor row back into a key or an object, and updateKeyAfterInsert to
 * put the new row id on the object. Each property with ordinal n is read from cursor column offset
 * + n and bound at statement index n + 1, so Properties, bindValues and readEntity must change
 * together.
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
 * DAO for {@link UserSettings} entities.
*/
public class BookDao extends AbstractDao<UserSettings, Long> {

    public static final String TABLENAME = strings.StringDecoder.decode(-4145911119410181360L);

    public static Class propertiesClass = Properties.class;

    /**
     * Properties of entity UserSettings, in column order.
    */
    public static class Properties {
        /**
         * Only Id passes true as the fourth argument, and each entry's first argument is its
         * column position: Font has 3, so it is read at offset + 3 and bound at index 4.
         */
        public final static Property Id = new Property(0, Long.class, strings.StringDecoder.decode(-4145926147500750064L), true, strings.StringDecoder.decode(-4145926194745390320L));
        public final static Property ThemeMode = new Property(1, String.class, strings.StringDecoder.decode(-4145926246284997872L), false, strings.StringDecoder.decode(-4145926272054801648L));
        public final static Property ColorTheme = new Property(2, String.class, strings.StringDecoder.decode(-4145926297824605424L), false, strings.StringDecoder.decode(-4145926349364212976L));
        public final static Property Font = new Property(3, String.class, strings.StringDecoder.decode(-4145926405198787824L), false, strings.StringDecoder.decode(-4145926426673624304L));
        public final static Property LightTextColor = new Property(4, Integer.class, strings.StringDecoder.decode(-4145926448148460784L), false, strings.StringDecoder.decode(-4145926546932708592L));
        public final static Property DarkTextColor = new Property(5, Integer.class, strings.StringDecoder.decode(-4145926662896825584L), false, strings.StringDecoder.decode(-4145926757386106096L));
        public final static Property AnswerMethod = new Property(6, String.class, strings.StringDecoder.decode(-4145926869055255792L), false, strings.StringDecoder.decode(-4145926942069699824L));
        public final static Property ClockStyle = new Property(7, String.class, strings.StringDecoder.decode(-4145927023674078448L), false, strings.StringDecoder.decode(-4145927070918718704L));
        public final static Property OptionOne = new Property(8, boolean.class, strings.StringDecoder.decode(-4145927122458326256L), false, strings.StringDecoder.decode(-4145927242717410544L));
        public final static Property OptionTwo = new Property(9, boolean.class, strings.StringDecoder.decode(-4145927375861396720L), false, strings.StringDecoder.decode(-4145927461760742640L));
        public final static Property OptionThree = new Property(10, boolean.class, strings.StringDecoder.decode(-4145927556250023152L), false, strings.StringDecoder.decode(-4145927676509107440L));
        public final static Property Date = new Property(11, Date.class, strings.StringDecoder.decode(-4145927813948060912L), false, strings.StringDecoder.decode(-4145927878372570352L));
    };


    public BookDao(DaoConfig config, BaseAdapter daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Picks one of two SQL fragments depending on ifNotExists; the next line places the chosen
        // fragment between the two fixed parts of the statement before running it.
        String constraint = ifNotExists? strings.StringDecoder.decode(-4145908916091958512L): strings.StringDecoder.decode(-4145908980516467952L);
        db.execSQL(strings.StringDecoder.decode(-4145908984811435248L) + constraint + strings.StringDecoder.decode(-4145909044940977392L));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserSettings entity) {
        // The statement is reused, and the nullable id, font and colour values are skipped rather
        // than bound when null, so without clearing they would keep the previous entity's values
        // instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getIdValue();
        // A null id leaves parameter 1 NULL; after an insert, updateKeyAfterInsert puts the
        // returned row id on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString throws IllegalArgumentException on null, so the theme mode, colour
        // theme, answer method and startup tab must be non-null.
        stmt.bindString(2, entity.getThemeMode());
        stmt.bindString(3, entity.getColorTheme());

        String font = entity.getFont();
        if (font != null) {
            stmt.bindString(4, font);
        }
 
        Integer lightTextColor = entity.getLightTextColor();
        if (lightTextColor != null) {
            stmt.bindLong(5, lightTextColor);
        }
 
        Integer darkTextColor = entity.getDarkTextColor();
        if (darkTextColor != null) {
            stmt.bindLong(6, darkTextColor);
        }
        stmt.bindString(7, entity.getAnswerMethod());
        stmt.bindString(8, entity.getClockStyle());
        // Booleans are stored as 1 or 0, so optionOne true binds 1L; readEntity treats any nonzero
        // value as true.
        stmt.bindLong(9, entity.isOptionOne() ? 1L: 0L);
        stmt.bindLong(10, entity.isOptionTwo() ? 1L: 0L);
        stmt.bindLong(11, entity.isOptionThree() ? 1L: 0L);
        // The date is stored as epoch milliseconds, for example new Date(1500).getTime() gives
        // 1500. A null date throws NullPointerException here.
        stmt.bindLong(12, entity.getDate().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, giving null when it is NULL, without building the whole
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserSettings readEntity(Cursor cursor, int offset) {
        // Builds the entity from columns offset to offset + 11 in Properties order, so with offset
        // 2 the date comes from column 13. Only id, font and the two colours are null-checked, and
        // each flag compares getShort with 0, so a stored 1 gives true and 0 gives false.
        UserSettings entity = new UserSettings(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // themeMode
            cursor.getString(offset + 2), // colorTheme
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // font
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // lightTextColor
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // darkTextColor
            cursor.getString(offset + 6), // answerMethod
            cursor.getString(offset + 7), // clockStyle
            cursor.getShort(offset + 8) != 0, // optionOne
            cursor.getShort(offset + 9) != 0, // optionTwo
            cursor.getShort(offset + 10) != 0, // optionThree
            new java.util.Date(cursor.getLong(offset + 11)) // date
        );
        return entity;
    }
    
    @Override
    protected Long updateKeyAfterInsert(UserSettings entity, long rowId) {
        // Stores the row id from the insert on the entity and returns it as the key, so getKey
        // afterwards gives the same value.
        entity.setIdValue(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserSettings entity) {
        if(entity != null) {
            return entity.getIdValue();
        } else {
            return null;
        }
    }
    
}

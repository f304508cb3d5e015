/*
 * Keeps one process-wide database session in static fields, opened through a private
 * SQLiteOpenHelper that seeds one row on creation and migrates older schemas step by step. Each
 * store instance wraps a DataDelegate and funnels its writes through the session's execute,
 * calling the subclass hook checkItem before saveItem or prepareAndInsert in update, insert and
 * updateAll. query builds its SQL from a fixed prefix plus the conditions and bound arguments a
 * subclass adds in appendFilter, joined by appendWhere. open must run before any store method,
 * because every one of them reads the static session, and init reopens it and then resets
 * dependent singletons.
 */
package app.store;

import util.AppUtils;
import app.dao.BaseAdapter;
import app.dao.BookDao;
import dao.DaoMaster;
import app.dao.Entity;
import dao.SyncEvent;
import app.dao.UserSettings;
import query.BaseQuery;
import strings.StringDecoder;
import orm.DataDelegate;
import logging.AppLog;
import logging.AppLogFactory;
import settings.AppSettings;
import model.AnswerMethod;
import types.ClockStyle;
import model.ColorTheme;
import types.EntityKind;
import model.ThemeMode;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.telephony.PhoneNumberUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Base for stores that share one static session. Subclasses supply checkItem and appendFilter, and
 * the write paths (update, save, insert, updateAll, delete) run their work through database.execute.
 */
public abstract class BaseStore {

    /**
     * Set by open only when no session exists yet, so a later open with another context leaves the
     * first one in place.
     */
    static Context context;

    /**
     * Shared by LoggingCursorFactory, which writes each query's SQL to it.
     */
    static AppLog log = AppLogFactory.getLogger(StringDecoder.decode(-4145967052769277168L));

    /**
     * Source of the random 64-bit ids given to new entities in prepareAndInsert and to the seeded
     * row in DbHelper.onCreate.
     */
    public static Random random = new SecureRandom();

    /**
     * Null until open and again after close; every write, query and getInstance path dereferences
     * it, so a store used before open throws NullPointerException.
     */
    static BaseAdapter database;

    int batchSize = 900;

    /**
     * The DAO that performs every read and write for this store; subclasses pass in the delegate
     * taken from the current session.
     */
    DataDelegate delegate;

    public BaseStore(DataDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Appends three groups in the fixed order first, middle, last; within a group the first item
     * is preceded by one decoded fragment and each later item by another, and an empty group
     * appends nothing. With first [a, b], middle [] and last [c] the builder gets f1, a, f2, b,
     * then l1, c.
     */
    static void appendWhere(StringBuilder where, Collection<String> conditions, Collection<String> middle, Collection<String> last) {
        int i = 0;
        for (String condition : conditions) {
            if (i == 0) {
                where.append(StringDecoder.decode(-4145966876675618032L));
            } else {
                where.append(StringDecoder.decode(-4145966906740389104L));
            }
            where.append(condition);
            i++;
        }
        int j = 0;
        for (String cond : middle) {
            if (j == 0) {
                where.append(StringDecoder.decode(-4145966932510192880L));
            } else {
                where.append(StringDecoder.decode(-4145966979754833136L));
            }
            where.append(cond);
            j++;
        }
        int k = 0;
        for (String cond : last) {
            if (k == 0) {
                where.append(StringDecoder.decode(-4145966992639735024L));
            } else {
                where.append(StringDecoder.decode(-4145967039884375280L));
            }
            where.append(cond);
            k++;
        }
    }

    /** The pattern for a LIKE condition that matches the text anywhere. */
    static String like(String text) {
        return "%" + text + "%";
    }

    /** Placeholders for an IN list: "?, ?, ?" for three. */
    static String marks(int count) {
        StringBuilder marks = new StringBuilder();
        // A count of zero or less returns an empty string, and a count of 2 returns "?, ?".
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        return marks.toString();
    }

    static void appendWhereNoMiddle(StringBuilder where, Collection<String> first, Collection<String> last) {
        // A fresh empty list stands in for the middle group, so only the first and last groups
        // reach the builder.
        appendWhere(where, first, new ArrayList<String>(), last);
    }

    /** The current session, for stores outside this package (store.NoteStore). */
    public static BaseAdapter getSession() {
        return database;
    }

    /** The context of the open that built the session; set before DbHelper.onCreate runs. */
    public static Context getContext() {
        return context;
    }

    public static void close() {
        // Throws NullPointerException when no session is open; clearing the field lets the next
        // open build a new session instead of returning early.
        database.getDatabase().close();
        database = null;
    }

    public static void open(Context context) {
        // Returning early keeps a single session per process.
        if (BaseStore.database != null) {
            return;
        }
        BaseStore.context = context;
        // getWritableDatabase runs DbHelper.onCreate for a new file, or onUpgrade when the stored
        // version is below 27, before it returns.
        SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
        // Stores take their delegate from this session, so any store built before a reopen keeps
        // the old session's delegate.
        BaseStore.database = new DaoMaster(db).newSession();
    }

    /**
     * Closes the open session first, so open always builds a new one. The singletons are then reset
     * after open, so stores such as RecordStore take their delegate from the new session.
     */
    public static void init(Context context) {
        if (database != null) close();
        open(context);
        EventBus.reset();
        Settings.getInstance();
        ContactProvider.reset();
        EntryStore.reset();
        RecordStore.renew();
        LookupStore.reset();
        Sweeper.reset();
        Indexer.getInstance();
        ResetHelper.reset();
    }

    public static boolean isLoggingEnabled() {
        return false;
    }

    public final void update(final Entity entity) {
        // checkItem runs before saveItem inside the same Runnable, so an exception thrown by
        // validation stops the save.
        database.execute(new Runnable() {
            @Override
            public void run() {
                BaseStore.this.checkItem(entity);
                BaseStore.this.saveItem(entity);
            }
        });
    }

    /**
     * Saves through the delegate with neither validation nor date stamping; save and addInternal
     * use this path.
     */
    void delegateSave(Entity entity) {
        delegate.save(entity);
    }

    public Collection query(BaseQuery query) {
        // A null query lists rows through one fixed raw query with no bound arguments.
        if (query == null) {
            return delegate.rawQuery(StringDecoder.decode(-4145966863790716144L)).list();
        }
        StringBuilder sb = new StringBuilder(StringDecoder.decode(-4145966868085683440L));
        ArrayList<String> conditions = new ArrayList<>();
        Collection<Object> args = new ArrayList<>();
        ArrayList<String> last = new ArrayList<>();
        // Arguments are bound in list order, so appendFilter must add each condition's values in
        // the same order as that condition's placeholders.
        appendFilter(query, conditions, args, last);
        appendWhereNoMiddle(sb, conditions, last);
        // The arguments become the positional bindings for the ? marks in the assembled SQL.
        Object[] params = args.toArray(new Object[args.size()]);
        return delegate.rawQuery(sb.toString(), params).list();
    }

    /**
     * Subclasses add SQL fragments to conditions or last and the matching values to args;
     * fragments in last bind no values in the shown subclass.
     */
    abstract void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last);

    void prepareAndInsert(Entity entity) {
        // An id of null, 0 or -1 counts as unset and is replaced by a random long, so an entity
        // with id -1 gets a fresh id, while any other id is inserted as given.
        if (entity.getId() == null || entity.getId() == 0 || entity.getId() == -1) {
            entity.setId(random.nextLong());
        }
        // The date is filled in only when it is null, unlike saveItem, which checks the dateSet
        // flag.
        if (entity.getDate() == null) {
            entity.setDate(new Date());
        }
        delegate.insert(entity);
    }

    public final void save(final Entity entity) {
        // save always asks addInternal to log, and it skips checkItem.
        addInternal(entity, true);
    }

    public final void addInternal(final Entity entity, final boolean log) {
        database.execute(new Runnable() {
            @Override
            public void run() {
                // The delegate save runs first, before the event branch checks its flags.
                delegateSave(entity);
                if (log && BaseStore.isLoggingEnabled()) {
                    EntityKind kind = null;
                    if (entity instanceof UserSettings) {
                        kind = EntityKind.SETTINGS;
                    }
                    SyncEvent event = new SyncEvent();
                    //noinspection ConstantConditions
                    event.type = kind.getValue();
                    event.id = entity.getId();
                    EventBus.getInstance().insert(event);
                }
            }
        });
    }

    /**
     * Called by update, insert and updateAll before each write; throwing from it aborts that
     * write.
     */
    public abstract void checkItem(Entity entity);

    public final void insert(final Entity entity) {
        database.execute(new Runnable() {
            @Override
            public void run() {
                BaseStore.this.checkItem(entity);
                BaseStore.this.prepareAndInsert(entity);
            }
        });
    }

    /**
     * Each item is checked and then inserted through prepareAndInsert rather than updated; an
     * exception from checkItem ends the loop and leaves the later items unprocessed.
     */
    public void updateAll(final Collection<? extends Entity> entities) {
        database.execute(new Runnable() {
            @Override
            public void run() {
                for (Entity item : entities) {
                    BaseStore.this.checkItem(item);
                    BaseStore.this.prepareAndInsert(item);
                }
            }
        });
    }

    public final void delete(final Entity entity) {
        database.execute(new Runnable() {
            @Override
            public void run() {
                // Deletes skip checkItem and go straight to the delegate.
                delegate.delete(entity);
            }
        });
    }

    public final void delete(final Collection<? extends Entity> entities) {
        database.execute(new Runnable() {
            @Override
            public void run() {
                // Items are deleted one at a time in the collection's iteration order.
                for (Entity item : entities) {
                    delegate.delete(item);
                }
            }
        });
    }

    public final void deleteAll() {
        database.execute(new Runnable() {
            @Override
            public void run() {
                // Removes every row the delegate manages, with no per-entity checks.
                delegate.deleteAll();
            }
        });
    }

    void saveItem(Entity entity) {
        // The date is replaced with the current time unless dateSet is true, so a date set on
        // purpose survives an update.
        if (!entity.dateSet) {
            entity.setDate(new Date());
        }
        delegate.update(entity);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        private Context context;

        public DbHelper(Context context) {
            // The cursor factory logs SQL only when AppSettings.isDebug was true at construction;
            // 27 is the schema version that onUpgrade migrates toward.
            super(context, StringDecoder.decode(-4145969118648546544L), new LoggingCursorFactory(AppSettings.isDebug()),
                    27);
            // Kept so that onCreate can read the device's night-mode setting.
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only on a new database file; after the tables are created it inserts the single
            // seeded row built below.
            DaoMaster.createAllTables(db, false);
            if (AppUtils.isCacheStale()) {
                AppUtils.clearCache();
            }
            // A LinkedHashMap keeps insertion order, so the column pass and the value pass below
            // walk the keys in the same order and each value lines up with its column.
            Map<String, Object> sets = new LinkedHashMap<>();
            sets.put(BookDao.Properties.Id.columnName, BaseStore.random.nextLong());
            // Masking keeps only the night bits, so UI_MODE_NIGHT_YES seeds DARK, while
            // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED seeds LIGHT.
            int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
                sets.put(BookDao.Properties.ThemeMode.columnName, ThemeMode.DARK.value());
            } else {
                sets.put(BookDao.Properties.ThemeMode.columnName, ThemeMode.LIGHT.value());
            }
            sets.put(BookDao.Properties.ColorTheme.columnName, ColorTheme.DEFAULT.value());
            sets.put(BookDao.Properties.AnswerMethod.columnName, AnswerMethod.DEFAULT.value());
            sets.put(BookDao.Properties.ClockStyle.columnName, ClockStyle.DEFAULT.value());
            sets.put(BookDao.Properties.OptionOne.columnName, 0);
            sets.put(BookDao.Properties.OptionTwo.columnName, 0);
            sets.put(BookDao.Properties.OptionThree.columnName, 0);
            // Stored as epoch milliseconds, a Long, which the value pass appends as bare digits.
            sets.put(BookDao.Properties.Date.columnName, System.currentTimeMillis());

            // The statement is assembled from decoded fragments: a head, the column names joined
            // by one separator, a middle fragment, the values joined by another separator, then a
            // closing fragment.
            StringBuilder builder = new StringBuilder();
            builder.append(StringDecoder.decode(-4145969161598219504L));
            builder.append(StringDecoder.decode(-4145969217432794352L));
            builder.append(StringDecoder.decode(-4145969256087500016L));
            // The index serves only to skip the separator before the first name.
            int index = 0;
            for (String k : sets.keySet()) {
                if (index > 0) {
                    builder.append(StringDecoder.decode(-4145969268972401904L));
                }
                builder.append(k);
                index++;
            }
            builder.append(StringDecoder.decode(-4145969277562336496L));
            index = 0;
            for (String k : sets.keySet()) {
                if (index > 0) {
                    builder.append(StringDecoder.decode(-4145969324806976752L));
                }
                Object v = sets.get(k);
                // Integer, Long, Float and Double values are appended as their toString digits;
                // any other non-null value is wrapped between two decoded fragments, and null gets
                // a fragment of its own.
                if (v instanceof Integer || v instanceof Long || v instanceof Float || v instanceof Double) {
                    builder.append(v.toString());
                } else {
                    if (v != null) {
                        builder.append(StringDecoder.decode(-4145969333396911344L));
                        builder.append(v.toString());
                        builder.append(StringDecoder.decode(-4145969341986845936L));
                    } else {
                        builder.append(StringDecoder.decode(-4145969350576780528L));
                    }
                }
                index++;
            }
            builder.append(StringDecoder.decode(-4145969372051617008L));
            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 12) {
                db.execSQL(StringDecoder.decode(-4145969384936518896L));
                // Each pass reads column 0 as the id and column 1 as text, then rewrites that row
                // with one formatted statement; Locale.ENGLISH keeps the %d id in ASCII digits
                // whatever the device locale.
                Cursor cursor = db.rawQuery(StringDecoder.decode(-4145969810138281200L), null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String email = cursor.getString(1);
                    // This pass uses AppUtils.normalizeText, while the version 14 passes use
                    // PhoneNumberUtils.stripSeparators and the version 25 passes use
                    // AppUtils.normalize.
                    String normalizedEmail = AppUtils.normalizeText(email);
                    db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145970042066515184L), normalizedEmail, id));
                }
                cursor.close();
            }
            if (oldVersion < 14) {
                db.execSQL(StringDecoder.decode(-4145970458678342896L));
                db.execSQL(StringDecoder.decode(-4145970647656903920L));
                db.execSQL(StringDecoder.decode(-4145972228204868848L));
                Cursor cursor = db.rawQuery(StringDecoder.decode(-4145973860292441328L), null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String email = cursor.getString(1);
                    // stripSeparators drops the separator characters and keeps the dialable ones,
                    // such as digits, plus, star and hash.
                    String normalizedEmail = PhoneNumberUtils.stripSeparators(email);
                    db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145974057860936944L), normalizedEmail, id));
                }
                cursor.close();

                // The same shape repeats: statements run first, then a rewrite pass fills the
                // normalized column row by row.
                db.execSQL(StringDecoder.decode(-4145974478767731952L));
                db.execSQL(StringDecoder.decode(-4145974586141914352L));
                db.execSQL(StringDecoder.decode(-4145974766530540784L));
                db.execSQL(StringDecoder.decode(-4145976209639552240L));
                cursor = db.rawQuery(StringDecoder.decode(-4145977704288171248L), null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String email = cursor.getString(1);
                    String normalizedEmail = PhoneNumberUtils.stripSeparators(email);
                    db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145977893266732272L), normalizedEmail, id));
                }
                cursor.close();

                db.execSQL(StringDecoder.decode(-4145978305583592688L));
                db.execSQL(StringDecoder.decode(-4145978408662807792L));
                db.execSQL(StringDecoder.decode(-4145978623411172592L));
                db.execSQL(StringDecoder.decode(-4145979555419075824L));
                cursor = db.rawQuery(StringDecoder.decode(-4145980611981030640L), null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String email = cursor.getString(1);
                    String normalizedEmail = PhoneNumberUtils.stripSeparators(email);
                    db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145980981348218096L), normalizedEmail, id));
                }
                cursor.close();

                db.execSQL(StringDecoder.decode(-4145981428024816880L));
            }
            // These blocks run fixed statements only, with no per-row pass.
            if (oldVersion < 16) {
                db.execSQL(StringDecoder.decode(-4145981548283901168L));
                db.execSQL(StringDecoder.decode(-4145981861816513776L));
                db.execSQL(StringDecoder.decode(-4145982166759191792L));
            }
            if (oldVersion < 18) {
                db.execSQL(StringDecoder.decode(-4145982909788534000L));
                db.execSQL(StringDecoder.decode(-4145983158896637168L));
            }
            // Six rounds follow the same shape, each running statements and then rewriting every
            // row's normalized text with AppUtils.normalize.
            if (oldVersion < 25) {
                db.execSQL(StringDecoder.decode(-4145983274860754160L));
                db.execSQL(StringDecoder.decode(-4145983463839315184L));
                // String.format with no arguments still interprets format syntax in the decoded
                // text, so any %% in it would become a single %.
                db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145985173236298992L)));
                db.execSQL(StringDecoder.decode(-4145986886928250096L));
                Cursor cursor = db.rawQuery(StringDecoder.decode(-4145986994302432496L), null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String text = cursor.getString(1);
                    String norm = AppUtils.normalize(text);
                    db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145987191870928112L), norm, id));
                }
                cursor.close();

                db.execSQL(StringDecoder.decode(-4145987634252559600L));
                db.execSQL(StringDecoder.decode(-4145987814641186032L));
                db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145989279225033968L)));
                db.execSQL(StringDecoder.decode(-4145990816823325936L));
                cursor = db.rawQuery(StringDecoder.decode(-4145990919902541040L), null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String text = cursor.getString(1);
                    String norm = AppUtils.normalize(text);
                    db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145991108881102064L), norm, id));
                }
                cursor.close();

                db.execSQL(StringDecoder.decode(-4145991542672798960L));
                db.execSQL(StringDecoder.decode(-4145991757421163760L));
                db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145992710903903472L)));
                cursor = db.rawQuery(StringDecoder.decode(-4145993806120563952L), null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String text = cursor.getString(1);
                    String norm = AppUtils.normalize(text);
                    db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145994214142457072L), norm, id));
                }
                cursor.close();

                db.execSQL(StringDecoder.decode(-4145994682293892336L));
                db.execSQL(StringDecoder.decode(-4145994802552976624L));
                db.execSQL(StringDecoder.decode(-4145995000121472240L));
                db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145996400280810736L)));
                db.execSQL(StringDecoder.decode(-4145997929289168112L));
                cursor = db.rawQuery(StringDecoder.decode(-4145998040958317808L), null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String text = cursor.getString(1);
                    String norm = AppUtils.normalize(text);
                    db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4145998247116748016L), norm, id));
                }
                cursor.close();

                db.execSQL(StringDecoder.decode(-4145998698088314096L));
                db.execSQL(StringDecoder.decode(-4145998895656809712L));
                db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4146000175557063920L)));
                db.execSQL(StringDecoder.decode(-4146001519881827568L));
                cursor = db.rawQuery(StringDecoder.decode(-4146001631550977264L), null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String text = cursor.getString(1);
                    String norm = AppUtils.normalize(text);
                    db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4146001837709407472L), norm, id));
                }
                cursor.close();

                db.execSQL(StringDecoder.decode(-4146002288680973552L));
                db.execSQL(StringDecoder.decode(-4146002512019272944L));
                db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4146003826279265520L)));
                db.execSQL(StringDecoder.decode(-4146005183488931056L));
                cursor = db.rawQuery(StringDecoder.decode(-4146005308042982640L), null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String text = cursor.getString(1);
                    String norm = AppUtils.normalize(text);
                    db.execSQL(String.format(Locale.ENGLISH, StringDecoder.decode(-4146005539971216624L), norm, id));
                }
                cursor.close();
            }
            // Every database older than 27 reaches this final step, even when it was created at a
            // much lower version.
            if (oldVersion < 27) db.execSQL(StringDecoder.decode(-4146006016712586480L));
        }
    }

    /**
     * Creates an ordinary SQLiteCursor for every query that yields a cursor; statements run
     * through execSQL produce no cursor and are never logged here.
     */
    private static class LoggingCursorFactory implements SQLiteDatabase.CursorFactory {

        private boolean logQueries;

        public LoggingCursorFactory(boolean loggingEnabled) {
            logQueries = loggingEnabled;
        }

        @Override
        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
                                String editTable, SQLiteQuery query) {
            if (logQueries) {
                // query.toString carries the SQL text, which goes to the shared static logger at
                // debug level.
                log.debug(query.toString());
            }
            return new SQLiteCursor(db, masterQuery, editTable, query);
        }
    }

}

/*
 * Robolectric tests of the DAOs reached through a BaseAdapter session, on an in-memory SQLite
 * database created before each test and closed after it. Some tests feed readEntity a
 * MatrixCursor, where only column positions and the offset matter, not column names. Others create
 * a DAO's table, write through insert or save, and read back with rawQuery. The last test checks
 * that execute wraps its work in a transaction that is rolled back and closed when the work
 * throws.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dao.SimRule;
import dao.SimRuleDao;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private SQLiteDatabase db;
    private BaseAdapter session;

    @Before
    public void setUp() {
        // create(null) opens an in-memory database, so every test starts empty and nothing is left
        // on disk.
        db = SQLiteDatabase.create(null);
        session = new BaseAdapter(db);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void bookDaoReadsTheSettingsRowAtAnOffset() {
        // Column x at index 0 is filler, so reading at offset 1 shows that every field index is
        // counted from the offset; key 7 comes from column a, and 1500 in column l becomes the
        // date.
        MatrixCursor cursor = new MatrixCursor(new String[]{"x", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l"});
        // 1 and 0 read as true and false, and 3 in column k also reads as true, so any non-zero
        // value counts as true; null cells give null fields.
        cursor.addRow(new Object[]{"skip", 7L, "dark", "blue", null, 10, null, "tap", "recents", 1, 0, 3, 1500L});
        cursor.moveToFirst();
        UserSettings settings = session.getBookDao().readEntity(cursor, 1);
        assertEquals(Long.valueOf(7), session.getBookDao().readKey(cursor, 1));
        assertEquals("dark", settings.themeMode);
        assertEquals("blue", settings.colorTheme);
        assertNull(settings.font);
        assertEquals(Integer.valueOf(10), settings.lightTextColor);
        assertNull(settings.darkTextColor);
        assertEquals("tap", settings.answerMethod);
        assertEquals("recents", settings.clockStyle);
        assertTrue(settings.optionOne);
        assertFalse(settings.optionTwo);
        assertTrue(settings.optionThree);
        assertEquals(new Date(1500), settings.date);
        cursor.close();
    }

    /** BookDao's own table is hidden SQL, so its statement binds into a plain table of 12 columns. */
    @Test
    public void bookDaoBindsTheSettingsRow() {
        // Twelve untyped columns, one for each value bindValues binds, the id included.
        db.execSQL("CREATE TABLE t (c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12)");
        SQLiteStatement stmt = db.compileStatement("INSERT INTO t VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        // The values run in order: id, theme mode, colour theme, font, light text colour, dark
        // text colour, then the rest, so 42 is the dark text colour.
        UserSettings settings = new UserSettings(null, "light", "red", null, null, 42, "key", "dial",
                false, true, false, new Date(2000));
        session.getBookDao().bindValues(stmt, settings);
        stmt.executeInsert();
        Cursor cursor = db.rawQuery("SELECT * FROM t", null);
        cursor.moveToFirst();
        UserSettings read = session.getBookDao().readEntity(cursor, 0);
        // The null id is bound as SQL NULL, and since this plain table has no primary key column,
        // it stays NULL when read back.
        assertNull(read.id);
        assertEquals("light", read.themeMode);
        assertNull(read.lightTextColor);
        assertEquals(Integer.valueOf(42), read.darkTextColor);
        assertTrue(read.optionTwo);
        assertEquals(new Date(2000), read.date);
        cursor.close();
    }

    @Test
    public void noteDaoReadsANote() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"a", "b", "c", "d"});
        // Offset 0 with a null first cell gives a null id, and the string "2" lands in name, so
        // fields are read by position alone.
        cursor.addRow(new Object[]{null, "2", "5550100", 99L});
        cursor.moveToFirst();
        Note note = session.getNoteDao().readEntity(cursor, 0);
        assertNull(note.id);
        assertEquals("2", note.name);
        assertEquals("5550100", note.text);
        assertEquals(new Date(99), note.date);
        cursor.close();
    }

    @Test
    public void callLogRowRoundTripsThroughItsTable() {
        ContactEntryDao.createTable(db, false);
        ContactEntry entry = new ContactEntry();
        entry.number = "+1 555 0100";
        entry.type = 2;
        // Duration is in milliseconds; 61000 comes back unchanged.
        entry.duration = 61000;
        entry.date = new Date(1000);
        entry.muted = true;
        entry.count = 5;
        session.getContactEntryDao().insert(entry);
        // insert writes the new row id back onto the entity, and the query below uses it.
        assertTrue(entry.id != null);

        // rawQuery takes only the clause after the table name, with each ? bound from the trailing
        // arguments.
        List rows = session.getContactEntryDao().rawQuery("WHERE _id = ?", entry.id).list();
        ContactEntry read = (ContactEntry) rows.get(0);
        assertEquals(entry.number, read.number);
        assertEquals(Integer.valueOf(2), read.type);
        assertEquals(61000, read.duration);
        assertEquals(new Date(1000), read.date);
        // day was never set and stays null, and count, set to 5, reads back null, so count is not
        // stored in this table.
        assertNull(read.day);
        assertTrue(read.muted);
        assertFalse(read.viewed);
        assertNull(read.count);
    }

    @Test
    public void contactIsFoundByItsNormalizedNumber() {
        CallEntryDao.createTable(db, false);
        CallEntry contact = new CallEntry();
        contact.name = "Ann";
        contact.number = "(555) 010-0199";
        contact.starred = true;
        contact.photo = new byte[]{1, 2};
        session.getCallEntryDao().insert(contact);

        // The stored number "(555) 010-0199" is found by "5550100199", so insert also fills
        // normalized_number with the digits alone.
        List rows = session.getCallEntryDao().rawQuery("WHERE normalized_number = ?", "5550100199").list();
        CallEntry read = (CallEntry) rows.get(0);
        assertEquals("Ann", read.name);
        assertTrue(read.starred);
        // The two-byte photo array comes back as a blob of the same length.
        assertEquals(2, read.photo.length);
    }

    @Test
    public void saveUpdatesAKeptRowAndInsertsANewOne() {
        SimRuleDao.createTable(db, false);
        SimRule rule = new SimRule();
        rule.key = "5550100";
        rule.accountId = "sim1";
        session.getSimRuleDao().save(rule);
        rule.accountId = "sim2";
        // The second save of the same object changes its row rather than adding one, so three
        // saves leave two rows.
        session.getSimRuleDao().save(rule);
        SimRule other = new SimRule();
        other.key = "5550199";
        session.getSimRuleDao().save(other);

        List rows = session.getSimRuleDao().rawQuery("ORDER BY _id").list();
        assertEquals(2, rows.size());
        assertEquals("sim2", ((SimRule) rows.get(0)).accountId);
        // delete removes only that entity's row, and an empty rawQuery clause selects every row.
        session.getSimRuleDao().delete(rule);
        assertEquals(1, session.getSimRuleDao().rawQuery("").list().size());
        session.getSimRuleDao().deleteAll();
        assertTrue(session.getSimRuleDao().rawQuery("").list().isEmpty());
    }

    @Test
    public void aNewSimRuleForANumberReplacesTheOldOne() {
        SimRuleDao.createTable(db, false);
        // Two inserts with the same key leave one row holding the later account, so a duplicate
        // key replaces the old row instead of failing.
        for (String account : new String[]{"sim1", "sim2"}) {
            SimRule rule = new SimRule();
            rule.key = "5550100";
            rule.accountId = account;
            session.getSimRuleDao().insert(rule);
        }
        List rows = session.getSimRuleDao().rawQuery("").list();
        assertEquals(1, rows.size());
        assertEquals("sim2", ((SimRule) rows.get(0)).accountId);
    }

    @Test
    public void executeRollsBackAndRethrows() {
        SimRuleDao.createTable(db, false);
        final SimRule rule = new SimRule();
        rule.key = "5550100";
        try {
            // execute runs the Runnable inside a transaction; when run throws, the insert is
            // undone and the same exception reaches the caller.
            session.execute(new Runnable() {
                @Override
                public void run() {
                    session.getSimRuleDao().insert(rule);
                    throw new IllegalStateException("check failed");
                }
            });
            // Reached only if execute swallowed the exception.
            fail();
        } catch (IllegalStateException e) {
            assertEquals("check failed", e.getMessage());
        }
        // The table is empty and no transaction is left open afterwards.
        assertTrue(session.getSimRuleDao().rawQuery("").list().isEmpty());
        assertFalse(db.inTransaction());
    }
}

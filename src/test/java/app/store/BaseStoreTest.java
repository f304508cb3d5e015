/*
 * Tests BaseStore's write path with a Recorder as its data delegate, so every write is logged by
 * name instead of reaching SQLite. An anonymous subclass supplies an empty filter and a checkItem
 * that throws CodeException 7 while refuse is set. That lets one test check that a refused item
 * never reaches the delegate. Other tests cover how WHERE groups are joined, how ids and dates are
 * filled in before a write, and which store verbs map to which delegate calls.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dao.ContactEntry;
import app.dao.Entity;
import app.error.CodeException;
import orm.DataDelegate;
import query.BaseQuery;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class BaseStoreTest {

    /** Records what the store hands to its DAO. */
    static class Recorder implements DataDelegate {
        final List<String> calls = new ArrayList<>();

        public void save(Object entity) { calls.add("save"); }
        public void insert(Object entity) { calls.add("insert"); }
        public void update(Object entity) { calls.add("update"); }
        public void delete(Object entity) { calls.add("delete"); }
        public void deleteAll() { calls.add("deleteAll"); }
        /**
         * Throws, so any test fails if the store tries to query through the delegate.
         */
        public Rows rawQuery(String where, Object... args) { throw new UnsupportedOperationException(); }
    }

    private SQLiteDatabase db;
    private Recorder recorder;
    private BaseStore store;
    private boolean refuse;

    @Before
    public void setUp() {
        db = TestDb.open();
        recorder = new Recorder();
        store = new BaseStore(recorder) {
            @Override
            void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last) {
            }

            @Override
            public void checkItem(Entity entity) {
                if (refuse) {
                    throw new CodeException(7);
                }
            }
        };
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void appendWhereSeparatesEachGroupAndSkipsEmptyOnes() {
        StringBuilder where = new StringBuilder("S");
        // Three groups: the expected text has a separator before every item and nothing at all for
        // the empty middle group.
        BaseStore.appendWhere(where, Arrays.asList("a", "b"), Collections.<String>emptyList(), Arrays.asList("x", "y"));
        assertEquals("S" + StringDecoder.decode(-4145966876675618032L) + "a" + StringDecoder.decode(-4145966906740389104L) + "b"
                + StringDecoder.decode(-4145966992639735024L) + "x" + StringDecoder.decode(-4145967039884375280L) + "y", where.toString());

        StringBuilder middle = new StringBuilder();
        // With the first and last groups empty, the single middle item still gets its separator,
        // even though the builder starts empty.
        BaseStore.appendWhere(middle, Collections.<String>emptyList(), Collections.singletonList("m"), Collections.<String>emptyList());
        assertEquals(StringDecoder.decode(-4145966932510192880L) + "m", middle.toString());

        StringBuilder none = new StringBuilder("S");
        // With both groups empty, appendWhereNoMiddle leaves the builder unchanged.
        BaseStore.appendWhereNoMiddle(none, Collections.<String>emptyList(), Collections.<String>emptyList());
        assertEquals("S", none.toString());
    }

    @Test
    public void unassignedIdsGetARandomIdAndAMissingDateIsNow() {
        // null, 0 and -1 all count as unassigned: each gets an id other than those three, and a
        // null date becomes a time no earlier than the call.
        for (Long id : new Long[]{null, 0L, -1L}) {
            ContactEntry entry = new ContactEntry();
            entry.id = id;
            long before = System.currentTimeMillis();
            store.prepareAndInsert(entry);
            assertTrue(entry.id != null && entry.id != 0 && entry.id != -1);
            assertTrue(entry.date.getTime() >= before);
        }
        ContactEntry kept = new ContactEntry();
        kept.id = 5L;
        kept.date = new Date(1000);
        // An id of 5 and a date already set are kept as given.
        store.prepareAndInsert(kept);
        assertEquals(Long.valueOf(5), kept.id);
        assertEquals(new Date(1000), kept.date);
        // Four inserts: prepareAndInsert passes every entity on to insert, whether or not its id
        // was assigned.
        assertEquals(Arrays.asList("insert", "insert", "insert", "insert"), recorder.calls);
    }

    @Test
    public void saveItemResetsTheDateUnlessDateSet() {
        ContactEntry entry = new ContactEntry();
        entry.date = new Date(1000);
        // Without dateSet, saveItem replaces the 1000 ms date with a later one; with dateSet it
        // keeps it, and both calls reach the delegate as update.
        store.saveItem(entry);
        assertTrue(entry.date.getTime() > 1000);

        entry.date = new Date(1000);
        entry.dateSet = true;
        store.saveItem(entry);
        assertEquals(new Date(1000), entry.date);
        assertEquals(Arrays.asList("update", "update"), recorder.calls);
    }

    @Test
    public void aRefusedItemIsNotWrittenAndTheErrorReachesTheCaller() {
        refuse = true;
        ContactEntry entry = new ContactEntry();
        try {
            // checkItem runs before the delegate, so the CodeException reaches the caller with
            // code 7.
            store.insert(entry);
            fail();
        } catch (CodeException e) {
            assertEquals(Integer.valueOf(7), e.getCode());
        }
        try {
            store.update(entry);
            fail();
        } catch (CodeException e) {
            // Neither the refused insert nor the refused update reached the delegate.
            assertTrue(recorder.calls.isEmpty());
        }
    }

    @Test
    public void writeVerbsReachTheDelegate() {
        ContactEntry entry = new ContactEntry();
        store.insert(entry);
        // store.insert assigns an id, as prepareAndInsert does for a null id.
        assertNotNull(entry.id);
        store.update(entry);
        store.save(entry);
        // Deleting a list of two gives one delete call per entity, and the single delete after it
        // adds a third.
        store.delete(Arrays.asList(entry, new ContactEntry()));
        store.delete(entry);
        store.deleteAll();
        assertEquals(Arrays.asList("insert", "update", "save", "delete", "delete", "delete", "deleteAll"), recorder.calls);
    }
}

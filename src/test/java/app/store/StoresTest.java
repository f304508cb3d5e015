/*
 * Robolectric tests for ContactProvider, EntryStore and Sweeper on the tables TestDb creates; each
 * test opens a fresh database and closes it afterwards. The call helper inserts a ContactEntry
 * through ContactProvider, so its id and normalized number get filled in. The rows helper reads
 * stored rows back with a raw WHERE clause to check what a store call changed. The filter tests
 * pass appendFilter the same three output lists a query builder would.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dao.BlockedCallEntry;
import app.dao.ContactEntry;
import dao.AccountFilters;
import query.ContactQuery2;
import query.EntryQuery;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private SQLiteDatabase db;
    /**
     * A new instance per test keeps these lists empty at the start of each one; the account filter
     * test reuses them across two calls.
     */
    private final List<String> conditions = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();
    private final List<String> last = new ArrayList<>();

    @Before
    public void setUp() {
        db = TestDb.open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * The day is given in milliseconds since the epoch, so 0 and 86400000 fall on consecutive
     * days.
     */
    private ContactEntry call(String number, long day) {
        ContactEntry entry = new ContactEntry();
        entry.number = number;
        entry.day = new Date(day);
        ContactProvider.getInstance().insert(entry);
        return entry;
    }

    /**
     * An empty string returns every row of the table.
     */
    private List rows(String where) {
        return BaseStore.database.getContactEntryDao().rawQuery(where).list();
    }

    @Test
    public void aLoggedCallGetsItsIdAndNormalizedNumberAtOnce() {
        ContactEntry entry = call("555-0100", 0);
        assertNotNull(entry.id);
        assertEquals("5550100", entry.normalizedNumber);
    }

    @Test
    public void countCallsCountsTheNumberOnTheRowsDay() {
        ContactEntry entry = call("555-0100", 0);
        call("5550100", 0);
        call("5550100", 86400000);
        call("5550199", 0);
        // Trace: "555-0100" and "5550100" both normalize to 5550100 on day 0, which gives 2. The
        // same number a day later and 5550199 on day 0 are left out.
        assertEquals(Integer.valueOf(2), ContactProvider.getInstance().countCalls(entry));
    }

    @Test
    public void markViewedMarksOnlyTheListedRows() {
        ContactEntry first = call("5550100", 0);
        call("5550100", 0);
        // Two rows share the number, so this shows that marking goes by row id, not by number.
        ContactProvider.getInstance().markViewed(Collections.singletonList(first.id));
        List marked = rows("WHERE viewed = 1");
        assertEquals(1, marked.size());
        assertEquals(first.id, ((ContactEntry) marked.get(0)).id);
    }

    @Test
    public void removeDeletesTheWholeHistoryOfTheNumber() {
        ContactEntry entry = call("555-0100", 0);
        call("5550100", 86400000);
        call("5550199", 0);
        // Both rows of 5550100 go, though they fall on different days and only the first is
        // passed; 5550199 alone remains.
        ContactProvider.getInstance().remove(entry);
        List left = rows("");
        assertEquals(1, left.size());
        assertEquals("5550199", ((ContactEntry) left.get(0)).number);
    }

    @Test
    public void theDefaultAccountFilterLetsEveryAccountPass() {
        ContactQuery2 query = new ContactQuery2();
        query.accounts = new ArrayList<>(Collections.singletonList(AccountFilters.Defaults.defaultFilter.value));
        query.includeHidden = true;
        // With the default filter in the list and hidden contacts included, nothing is appended,
        // so the lists are still empty when the second call runs.
        ContactProvider.getInstance().appendFilter(query, conditions, args, last);
        assertTrue(conditions.isEmpty());

        query.accounts = Arrays.asList("sim1", "sim2");
        // One placeholder is written per account, and the account names are bound in the same
        // order.
        ContactProvider.getInstance().appendFilter(query, conditions, args, last);
        assertEquals(Collections.singletonList("account_id IN (?, ?)"), conditions);
        assertEquals(Arrays.<Object>asList("sim1", "sim2"), args);
    }

    @Test
    public void theFavouritesAreTheStarredContacts() {
        EntryQuery query = new EntryQuery();
        query.includeAll = true;
        // With includeAll set, the only condition left is the starred one.
        EntryStore.getInstance().appendFilter(query, conditions, args, last);
        assertEquals(Collections.singletonList("starred = 1"), conditions);
    }

    @Test
    public void blockedCallsAreCountedPerNumberAndClearedTogether() {
        for (String number : new String[]{"5550100", "5550100", "5550199"}) {
            BlockedCallEntry entry = new BlockedCallEntry();
            entry.number = number;
            Sweeper.getInstance().insert(entry);
        }
        // Counting is per number: the two rows of 5550100 count, and the 5550199 row does not.
        assertEquals(Integer.valueOf(2), Sweeper.getInstance().getBlockedCallCount("5550100"));
        Sweeper.getInstance().deleteAll();
        // After deleteAll, a number with no rows counts as 0 rather than null.
        assertEquals(Integer.valueOf(0), Sweeper.getInstance().getBlockedCallCount("5550100"));
    }
}

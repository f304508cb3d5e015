/*
 * Unit tests for RecordStore that run under Robolectric on the in-memory tables TestDb opens. The
 * filter tests pass appendBeanFilter a query and three output lists, then read what it appended:
 * WHERE conditions, their bind arguments in placeholder order, and a list that takes ordering
 * terms with no arguments. The validation tests expect validateItem and updateAll to throw a
 * CodeException that carries StringRes.errorEmailMissing. The last test checks the list removal
 * that the duplicate check relies on.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dao.ContactRecord;
import app.error.CodeException;
import query.ContactQuery;
import res.StringRes;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    private SQLiteDatabase db;
    private RecordStore store;
    /**
     * JUnit creates a new test instance for each method, so these three lists start empty in every
     * test and hold only what one appendBeanFilter call added.
     */
    private final List<String> conditions = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();
    private final List<String> last = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs after TestDb.open, which sets RecordStore.instance to null, so the store is looked
        // up against this test's fresh database.
        db = TestDb.open();
        store = RecordStore.getInstance();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void anEmptyQueryAddsNoCondition() {
        store.appendBeanFilter(new ContactQuery(), conditions, args, last);
        assertTrue(conditions.isEmpty() && args.isEmpty() && last.isEmpty());
    }

    @Test
    public void eachFieldAddsItsConditionWithItsArgsInOrder() {
        ContactQuery query = new ContactQuery();
        query.name = "Ann";
        query.normalizedEmail = "+15550100";
        query.phone = "555 0100";
        query.email = "555-0199";
        query.keyword = "55 5";
        store.appendBeanFilter(query, conditions, args, last);
        assertEquals(5, conditions.size());
        // Five fields give eight arguments. Name and normalizedEmail bind one each. Phone binds
        // its normalized and raw forms. Email binds one normalized form. Keyword binds three: raw,
        // normalized, raw.
        assertEquals(8, args.size());
        assertEquals("Ann", args.get(0));
        // The normalized value is passed as it is, not normalized again.
        assertEquals("+15550100", args.get(1));
        // These checks use contains, so they assert only that the value appears inside the bound
        // string, not that it is bound bare.
        assertTrue(((String) args.get(2)).contains(AppUtils.normalize("555 0100")));
        assertTrue(((String) args.get(3)).contains("555 0100"));
        assertTrue(((String) args.get(4)).contains(AppUtils.normalize("555-0199")));
        assertTrue(((String) args.get(5)).contains("55 5"));
        assertTrue(((String) args.get(6)).contains(AppUtils.normalize("55 5")));
        assertTrue(((String) args.get(7)).contains("55 5"));
        assertTrue(last.isEmpty());
    }

    @Test
    public void favoriteOrdersWithoutBinding() {
        ContactQuery query = new ContactQuery();
        query.favorite = true;
        store.appendBeanFilter(query, conditions, args, last);
        // Favorite adds one entry to last and nothing to conditions or args, so it shapes the
        // ordering without a placeholder.
        assertEquals(1, last.size());
        assertTrue(conditions.isEmpty() && args.isEmpty());
    }

    @Test
    public void aRuleWithoutANumberIsRefused() {
        // A null value and a whitespace-only value must both be refused with the same code.
        for (String number : new String[]{null, "  "}) {
            ContactRecord record = new ContactRecord();
            record.name = "Ann";
            record.email = number;
            try {
                store.validateItem(record);
                // Reached only if validateItem returned without throwing.
                fail();
            } catch (CodeException e) {
                assertEquals(Integer.valueOf(StringRes.errorEmailMissing), e.getCode());
            }
        }
    }

    /** The null-safe order lets the check refuse the rules instead of failing in the sort. */
    @Test
    public void updateAllChecksRulesWithoutANumber() {
        try {
            // Two empty records have no number at all.
            store.updateAll(Arrays.asList(new ContactRecord(), new ContactRecord()));
            fail();
        } catch (CodeException e) {
            assertEquals(Integer.valueOf(StringRes.errorEmailMissing), e.getCode());
        }
    }

    /** The duplicate check removes the record being updated from its matches by id. */
    @Test
    public void aStoredRuleMatchesItsUpdatedCopy() {
        ContactRecord stored = new ContactRecord();
        stored.id = 12L;
        ContactRecord updated = new ContactRecord();
        updated.id = 12L;
        updated.name = "new name";
        // The second record has a null id and should stay in the list.
        List<ContactRecord> matches = new ArrayList<>(Arrays.asList(stored, new ContactRecord()));
        // List.remove goes by equals, so the assertions below hold only if ContactRecord.equals
        // treats two records with the same id as equal despite their different names.
        matches.remove(updated);
        assertEquals(1, matches.size());
        assertTrue(matches.get(0).id == null);
    }
}

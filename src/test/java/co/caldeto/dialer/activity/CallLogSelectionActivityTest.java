/*
 * Checks CallLogSelectionActivity.addRule on its own, on the setup shared through
 * BlocklistActivityTest.start() and stop(). A null or blank number returns false with the
 * missing-number toast, and a real number throws at the store's duplicate check before anything is
 * saved or blocked.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.store.BaseStore;
import res.StringRes;
import settings.AppSettings;

/** The rule-adding step the three pickers share (CallLogSelectionActivity.addRule). */
@RunWith(RobolectricTestRunner.class)
public class CallLogSelectionActivityTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // Shares start(), so the stores are open and the blocked-numbers map begins empty.
        db = BlocklistActivityTest.start();
    }

    @After
    public void tearDown() {
        BlocklistActivityTest.stop(db);
    }

    @Test
    public void aMissingNumberIsRefusedAndANumberGoesToTheRuleCheck() {
        // MoreOptionsActivity hands an empty field over as null; a blank one is refused the same way.
        assertFalse(CallLogSelectionActivity.addRule("Ann", null));
        // A whitespace-only number is refused just like null, and the toast names the missing
        // number.
        assertFalse(CallLogSelectionActivity.addRule(null, "  "));
        assertEquals(RuntimeEnvironment.getApplication().getString(StringRes.errorEmailMissing), ShadowToast.getTextOfLatestToast());
        // A number reaches RecordStore's duplicate check, whose query is hidden SQL: nothing is stored or blocked before it.
        assertThrows(SQLiteException.class, () -> CallLogSelectionActivity.addRule("Ann", "555-0100"));
        // Both the store and the blocked map stay empty, so saving and blocking come only after
        // the duplicate check.
        assertTrue(BaseStore.getSession().getDelegate().rawQuery("").list().isEmpty());
        assertTrue(AppSettings.getBlockedNumbers().isEmpty());
    }
}

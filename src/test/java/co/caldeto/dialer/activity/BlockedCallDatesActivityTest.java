/*
 * Robolectric test for BlockedCallDatesActivity; BlocklistActivityTest's start and stop helpers
 * set up and tear down the database around each test. blocked inserts BlockedCallEntry rows
 * through Sweeper, with dates counted back from now. The activity is built without its lifecycle
 * and given its layout and views by hand, then showCalls is fed the whole log. The test checks the
 * filtered list and the first row's label, then that deleting removes every call of the number and
 * finishes the activity with RESULT_OK.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dao.BlockedCallEntry;
import app.store.Sweeper;
import co.caldeto.dialer.R;

/** The dates screen opened from a row of the blocked-call log. */
@RunWith(RobolectricTestRunner.class)
public class BlockedCallDatesActivityTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = BlocklistActivityTest.start();
    }

    @After
    public void tearDown() {
        BlocklistActivityTest.stop(db);
    }

    private static BlockedCallEntry blocked(String number, long ago) {
        BlockedCallEntry entry = new BlockedCallEntry();
        entry.number = number;
        // Dates are relative to the current time, so a call inserted 0 ms ago gets the "now"
        // label.
        entry.date = new Date(System.currentTimeMillis() - ago);
        Sweeper.getInstance().insert(entry);
        return entry;
    }

    @Test
    public void theNumbersCallsAreShownAndDeletedTogether() {
        BlockedCallEntry latest = blocked("555-0100", 0);
        BlockedCallEntry bob = blocked("555-0199", 2000);
        // An older call of the same number, three days back.
        BlockedCallEntry older = blocked("555-0100", 3 * 86400000L);
        BlockedCallDatesActivity activity = Robolectric.buildActivity(BlockedCallDatesActivity.class).get();
        activity.setContentView(R.layout.activity_blocked_call_dates);
        activity.initViews();

        // The rows of the log, newest first, and the id of the row tapped (the older call of 555-0100).
        activity.showCalls(Arrays.asList(latest, bob, older), older.id);
        // The title shows the number as it was stored, not normalized.
        assertEquals("555-0100", activity.titleText.getText().toString());
        // Only rows with the tapped row's number are kept, in the order given; the other number's
        // row is dropped.
        assertEquals(Arrays.asList(latest, older), activity.calls);
        // Lays out the recycler view so that the next line finds a view holder at position 0.
        BlocklistActivityTest.bind(activity.list, activity.list.getAdapter());
        TextView first = activity.list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.number_text);
        // A row's number_text holds the date label, and the newest call reads as now.
        assertEquals(activity.getString(R.string.general_label_now), first.getText().toString());

        activity.deleteButton.performClick();
        // The delete asks for confirmation first, so the counts are read only after
        // BlocklistActivityTest.confirm answers the dialog.
        BlocklistActivityTest.confirm();
        // Every call of 555-0100 is gone, while the 555-0199 row stays.
        assertEquals(Integer.valueOf(0), Sweeper.getInstance().getBlockedCallCount("555-0100"));
        assertEquals(Integer.valueOf(1), Sweeper.getInstance().getBlockedCallCount("555-0199"));
        // After the delete, the activity sets RESULT_OK and finishes itself.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

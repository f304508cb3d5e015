/*
 * Exercises the per-number call history screen without running onCreate. setUp opens the test
 * database, lets AppSettings.init fail where it does, builds the activity, inflates its layout and
 * sets its view fields by hand. Calls are inserted through ContactProvider, and open() sets the
 * screen's contact directly. Private methods are reached by reflection through run(), and the
 * clear-history listener is found among the activity's anonymous classes. confirm() clicks OK and
 * drains the main looper, and several tests end on an expected SQLiteException where a store's
 * query cannot run on this database.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import adapter.CallLogListAdapter;
import app.blocklist.adapter.BaseAdapter;
import app.dao.CallEntry;
import app.dao.ContactEntry;
import app.dao.ContactRecord;
import app.dao.NoteDao;
import app.store.ContactProvider;
import app.store.EntryStore;
import app.store.TestDb;
import co.caldeto.dialer.R;
import res.LayoutRes;
import settings.AppSettings;
import task.Task;
import util.AppHelper;
import util.AppUtils;

/**
 * The per-number history past its start (which stops at BaseActivity.onCreate): the screen's own
 * layout, views and methods on the stores' plain-SQL tables.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogsForPhoneNumberActivityTest {

    private SQLiteDatabase db;
    private CallLogsForPhoneNumberActivity activity;

    @Before
    public void setUp() {
        db = TestDb.open();
        try {
            // Keeps the app context, then stops at the settings row (BookDao's hidden SQL).
            AppSettings.init(RuntimeEnvironment.getApplication());
        } catch (SQLiteException stop) {
        }
        activity = Robolectric.buildActivity(CallLogsForPhoneNumberActivity.class).get();
        activity.setContentView(LayoutRes.activity_call_logs_for_phone_number);
        activity.initViews();
        // As onCreate leaves it without the phone permission.
        activity.phoneAccounts = new ArrayList();
    }

    @After
    public void tearDown() {
        // Only closes the database: the blocked-numbers map is not reset, so a test that blocks a
        // number must remove it itself.
        db.close();
    }

    /**
     * date is the call time in milliseconds since the epoch, and day is the epoch for every entry.
     * duration is in milliseconds, as the formatted times below show.
     */
    private ContactEntry call(String number, int type, long date, int duration) {
        ContactEntry entry = new ContactEntry();
        entry.number = number;
        entry.type = type;
        entry.date = new Date(date);
        entry.day = new Date(0);
        entry.duration = duration;
        ContactProvider.getInstance().insert(entry);
        return entry;
    }

    /** The row the notification names, as ContactProvider's query (hidden SQL) would hand it over. */
    private void open(ContactEntry row) {
        activity.contact = row;
    }

    private int count(String sql) {
        // Counts straight from the tables with SQL, without going through the stores.
        return (int) DatabaseUtils.longForQuery(db, sql, null);
    }

    /**
     * Calls a private no-argument method by name; an exception thrown by that method comes out
     * wrapped in InvocationTargetException.
     */
    private Object run(String method) throws Exception {
        Method m = CallLogsForPhoneNumberActivity.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(activity);
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCallListShowsEachCallAndSelectsRows() {
        // Newest first, as ContactProvider's query orders them.
        List<ContactEntry> calls = Arrays.asList(call("(555) 0100", CallLog.Calls.MISSED_TYPE, 3000, 0),
                call("5550100", CallLog.Calls.OUTGOING_TYPE, 2000, 600000),
                call("555-0100", CallLog.Calls.INCOMING_TYPE, 1000, 65000),
                call("5550100", CallLog.Calls.VOICEMAIL_TYPE, 500, 0));
        // loadCallLogs and the layout manager of onCreate.
        CallLogListAdapter adapter = new CallLogListAdapter(calls, activity);
        RecyclerView list = activity.recyclerView;
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The 800-pixel height fits all four rows, so the loop and getChildAt(3) both find
        // laid-out children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(4, list.getChildCount());
        // Icons by row: missed, outgoing, incoming, matching the first three calls.
        int[] icons = {R.drawable.missed, R.drawable.outgoing, R.drawable.incoming};
        // Milliseconds shown as minutes:seconds: 0 gives 0:00, 600000 gives 10:00, 65000 gives
        // 1:05.
        String[] times = {"0:00", "10:00", "1:05"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            ImageView type = row.findViewById(R.id.call_type);
            assertEquals(icons[i], shadowOf(type.getDrawable()).getCreatedFromResId());
            assertEquals(times[i], ((TextView) row.findViewById(R.id.call_duration)).getText().toString());
            // Only checked to be non-empty, so the test does not depend on how dates are
            // formatted.
            assertFalse(((TextView) row.findViewById(R.id.call_date)).getText().toString().isEmpty());
        }

        // A call of another kind (a voicemail moved in from the system log) gets no direction icon.
        assertNull(((ImageView) list.getChildAt(3).findViewById(R.id.call_type)).getDrawable());

        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        int normal = BaseAdapter.getBackgroundColor(first);
        // A tap outside selection starts nothing; the long press starts selection, and a tap on
        // the second row adds it and changes its background.
        first.performClick();
        assertFalse(adapter.isSelectionActive());
        first.performLongClick();
        second.performClick();
        assertTrue(adapter.isSelectionActive());
        assertNotEquals(normal, (int) BaseAdapter.getBackgroundColor(second));
        // Unselecting the first row leaves the second selected, so selection stays active.
        first.performClick();
        assertTrue(adapter.isSelectionActive());
        // The header tap leaves the selection first.
        adapter.exitSelection();
        assertFalse(adapter.isSelectionActive());
        assertEquals(normal, (int) BaseAdapter.getBackgroundColor(second));
    }

    @Test
    public void tintingTheActionIconsLeavesTheSameIconsOfOtherScreensAlone() throws Exception {
        // The button's icon gets a colour filter while a drawable freshly loaded from the same
        // resource has none, so the tint does not reach the drawable other screens load.
        run("tintIcons");
        assertNotNull(((ImageView) activity.smsButton.getChildAt(0)).getDrawable().getColorFilter());
        assertNull(ContextCompat.getDrawable(activity, R.drawable.sms).getColorFilter());
    }

    /** The device's contacts holding the number: one (id 7), not starred. */
    static class SystemContact extends BaseCursor {
        /**
         * Flipped on each moveToNext, so a loop reads one row and then stops; because it ends
         * false, a second read of the same cursor gives one row again.
         */
        private boolean read;

        @Override
        public boolean moveToNext() {
            return read = !read;
        }

        @Override
        public long getLong(int column) {
            return 7;
        }

        @Override
        public int getInt(int column) {
            return 0;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void starAndUnstarChangeTheContactHereAndOnTheDevice() throws Exception {
        // The app's own contact is stored first, so star has a contact row to mark starred in the
        // table count() reads.
        CallEntry contact = new CallEntry();
        contact.name = "Ann";
        contact.number = "5550100";
        EntryStore.getInstance().insert(contact);
        open(call("555-0100", CallLog.Calls.INCOMING_TYPE, 1000, 0));
        activity.contact.callEntry = contact;
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The lookup URI must match exactly, so the number is encoded with its dash, as the call
        // row holds it.
        resolver.setCursor(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("555-0100")), new SystemContact());
        run("updateViews");
        assertEquals(View.VISIBLE, activity.starButton.getVisibility());
        assertEquals(View.GONE, activity.unstarButton.getVisibility());

        run("star");
        assertEquals(View.GONE, activity.starButton.getVisibility());
        assertEquals(View.VISIBLE, activity.unstarButton.getVisibility());
        // Star changes both copies: the local row gets starred = 1, and the device update carries
        // STARRED 1 with SystemContact's id 7 as its selection argument.
        assertEquals(1, count("SELECT COUNT(*) FROM contact WHERE starred = 1"));
        assertEquals(Integer.valueOf(1), resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(ContactsContract.Contacts.STARRED));
        assertEquals("7", resolver.getUpdateStatements().get(0).getSelectionArgs()[0]);

        run("unstar");
        assertEquals(View.VISIBLE, activity.starButton.getVisibility());
        assertEquals(0, count("SELECT COUNT(*) FROM contact WHERE starred = 1"));
        assertEquals(Integer.valueOf(0), resolver.getUpdateStatements().get(1).getContentValues().getAsInteger(ContactsContract.Contacts.STARRED));
        assertEquals(activity.getString(R.string.i_removed_from_block_list), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.changed);
    }

    @Test
    public void blockAndUnblockFollowTheBlockedNumbersAndStopAtTheRuleQuery() throws Exception {
        open(call("555-0100", CallLog.Calls.INCOMING_TYPE, 1000, 0));
        run("updateViews");
        assertEquals(View.VISIBLE, activity.blockButton.getVisibility());
        assertEquals(View.GONE, activity.unblockButton.getVisibility());

        // blockNumber asks for confirmation first. After OK the task fails at the rule check,
        // shows the unknown-error toast and leaves the blocked map empty.
        activity.blockNumber();
        confirm();
        // The new rule's duplicate check queries RecordStore with its hidden SQL: the task fails.
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.getBlockedNumbers().isEmpty());

        // To reach the unblock path, the number is marked blocked directly, keyed by its
        // normalized form as in BlocklistActivityTest.rule.
        ContactRecord rule = new ContactRecord();
        rule.email = "555-0100";
        rule.normalizedEmail = AppUtils.normalize(rule.email);
        AppHelper.onNumberBlocked(rule);
        run("updateViews");
        assertEquals(View.GONE, activity.blockButton.getVisibility());
        assertEquals(View.VISIBLE, activity.unblockButton.getVisibility());
        try {
            activity.unblockNumber();
            fail();
        } catch (SQLiteException stop) {
            // The rule is looked up with BaseStore.query's hidden SQL.
        }
        // Removes the number again by hand, since tearDown does not clear the blocked-numbers map.
        AppHelper.onNumberUnblocked(rule);
    }

    @Test
    public void clearHistoryRemovesTheNumbersCallsAndLeavesWithOk() throws Exception {
        // The opened number has two calls, written with and without a dash, and 5550199 has one.
        // Clearing leaves only the 5550199 call, so both spellings count as the opened number.
        open(call("555-0100", CallLog.Calls.INCOMING_TYPE, 1000, 0));
        call("5550100", CallLog.Calls.MISSED_TYPE, 2000, 0);
        call("5550199", CallLog.Calls.MISSED_TYPE, 3000, 0);
        clearHistoryListener().onClick(activity.clearHistoryButton);
        confirm();
        assertEquals(1, count("SELECT COUNT(*) FROM call_log"));
        assertEquals(1, count("SELECT COUNT(*) FROM call_log WHERE number = '5550199'"));
        // The screen then finishes with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The clear-history listener that onCreate sets: the only one whose click runs a confirmed Task. */
    private View.OnClickListener clearHistoryListener() throws Exception {
        // Tries the activity's anonymous classes $1, $2 and so on, in order, and returns the first
        // click listener that has its own anonymous Task subclass $1. The loop has no bound: if
        // nothing matches, the outer Class.forName throws ClassNotFoundException out of the
        // method.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(CallLogsForPhoneNumberActivity.class.getName() + "$" + i);
            if (View.OnClickListener.class.isAssignableFrom(type)) {
                try {
                    if (Task.class.isAssignableFrom(Class.forName(type.getName() + "$1"))) {
                        // An anonymous class declared in an instance method takes the enclosing
                        // activity as its constructor argument.
                        java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor(CallLogsForPhoneNumberActivity.class);
                        c.setAccessible(true);
                        return (View.OnClickListener) c.newInstance(activity);
                    }
                } catch (ClassNotFoundException none) {
                }
            }
        }
    }

    /** The note dialog first lists the number's notes: the job stops there, so no note is added. */
    @Test
    public void aNoteStopsAtNoteStoresQuery() throws Exception {
        open(call("555-0100", CallLog.Calls.INCOMING_TYPE, 1000, 0));
        try {
            // The message must name NoteDao's table, so a failure in some other query cannot pass
            // as this one.
            activity.addNote();
            fail();
        } catch (SQLiteException stop) {
            // NoteDao's table is hidden SQL.
            assertTrue(stop.getMessage(), stop.getMessage().contains(NoteDao.TABLENAME));
        }
    }
}

/*
 * Drives the blocklist screen with Robolectric on a test database, with the activity built but
 * never created. start() opens the stores and fills AppSettings as far as its init goes, and setUp
 * inflates the layout and sets the view fields by hand. Tab one gets ContactRecord rules saved
 * through RecordStore and registered with AppHelper.onNumberBlocked; tab two gets BlockedCallEntry
 * rows inserted through Sweeper. Each list must go through bind() before rows can be clicked, and
 * confirm() must follow any call that opens a dialog. start() and stop() are shared with
 * CallLogSelectionActivityTest and must always be called as a pair.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import adapter.CallLogAdapter;
import app.blocklist.adapter.BaseAdapter;
import app.blocklist.adapter.BlocklistAdapter;
import app.dao.BlockedCallEntry;
import app.dao.ContactRecord;
import app.dao.UserSettings;
import app.store.BaseStore;
import app.store.RecordStore;
import app.store.Sweeper;
import app.store.TestDb;
import app.type.CallAction;
import co.caldeto.dialer.R;
import data.AdEntry;
import model.ColorTheme;
import model.ListConfig;
import res.LayoutRes;
import settings.AppSettings;
import strings.StringDecoder;
import util.AppHelper;
import util.AppUtils;

/** The blocklist screen past its start: tab 1 (rules, adapter.CallLogAdapter) and tab 2 (blocked calls, BlocklistAdapter). */
@RunWith(RobolectricTestRunner.class)
public class BlocklistActivityTest {

    /**
     * Handle from start(), kept so tearDown can pass it back to stop().
     */
    private SQLiteDatabase db;
    /**
     * Only get() is called, so onCreate never runs: the layout and view fields come from setUp
     * alone.
     */
    private BlocklistActivity activity;

    /** The app's start as far as it runs: the stores open on the plain tables, AppSettings.init stops at the settings row. */
    static SQLiteDatabase start() {
        // Opened before init so the stores have a database to work on; stop() closes this same
        // handle.
        SQLiteDatabase db = TestDb.open();
        // Only RuntimeException is caught, so an Error raised in init still fails the setup.
        try {
            AppSettings.init(RuntimeEnvironment.getApplication());
        } catch (RuntimeException stop) {
            // the context is kept; the settings row is hidden SQL
        }
        // Set explicitly because init stops before any theme is loaded; the highlight-colour
        // asserts compute their expected value from DEFAULT.
        AppSettings.setColorTheme(ColorTheme.DEFAULT);
        // the row init would load there, with no colours of the user's own
        settingsRow(new UserSettings());
        // These collections are static and outlive a test, so they are emptied here; a number
        // blocked or an ad queued in one test would otherwise change lookups and item counts in
        // the next.
        AppSettings.getBlockedNumbers().clear();
        AppSettings.getAdQueues().get(ListConfig.DEFAULT).clear();
        return db;
    }

    /**
     * Writes the private static userSettings field by reflection, so a row can be put in place
     * without the query init stops at; stop() writes null back.
     */
    static void settingsRow(UserSettings row) {
        ReflectionHelpers.setStaticField(AppSettings.class, "userSettings", row);
    }

    /** Ends what start() began. */
    static void stop(SQLiteDatabase db) {
        // Cleared before the database closes, so no later test sees this test's row.
        settingsRow(null);
        db.close();
    }

    @Before
    public void setUp() {
        db = start();
        // The lifecycle is not run, so the layout is inflated and initViews is called by hand to
        // set the view fields the tests read.
        activity = Robolectric.buildActivity(BlocklistActivity.class).get();
        activity.setContentView(LayoutRes.activity_blocklist);
        activity.initViews();
    }

    @After
    public void tearDown() {
        stop(db);
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out; the fixed 480 by
     * 1600 pass leaves room for every row these tests add, so row() finds a holder at each
     * position.
     */
    static void bind(RecyclerView list, RecyclerView.Adapter adapter) {
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /**
     * Clicks the positive button of the latest dialog and then drains the main looper, so the work
     * the click posts has run before the caller asserts; with no dialog shown, this throws a
     * NullPointerException.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws a NullPointerException if the position has no laid-out holder, for example a row past
     * the measured height.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The number goes in email and its normalized form in normalizedEmail, the key that
     * getBlockedNumbers is later looked up by. The rule is both saved and registered as blocked,
     * so the store and the in-memory map agree from the start.
     */
    private static ContactRecord rule(String name, String number) {
        ContactRecord rule = new ContactRecord();
        rule.name = name;
        rule.email = number;
        rule.normalizedEmail = AppUtils.normalize(number);
        rule.created = new Date();
        RecordStore.getInstance().save(rule);
        AppHelper.onNumberBlocked(rule);
        return rule;
    }

    /**
     * Keeps the order it is given and drops any view that is not VISIBLE (GONE and INVISIBLE
     * alike), so comparing the result with a list checks both which buttons show and that the rest
     * are hidden.
     */
    private List<View> shown(View... views) {
        List<View> shown = new ArrayList<>();
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                shown.add(view);
            }
        }
        return shown;
    }

    /**
     * Stored in the activity's own field before binding, so the header, count and back handling
     * that the tests read work on this adapter.
     */
    private CallLogAdapter firstTab(ContactRecord... rules) {
        activity.firstAdapter = new CallLogAdapter(Arrays.asList(rules), true, activity);
        bind(activity.firstList, activity.firstAdapter);
        return activity.firstAdapter;
    }

    @Test
    public void rulesAreListedSelectedAndCleared() {
        // The third rule has no name, so binding must also cope with a null name.
        CallLogAdapter adapter = firstTab(rule("Ann", "555-0100"), rule("Bob", "555-0199"), rule(null, "555-0142"));
        assertEquals(3, adapter.getItemCount());
        assertEquals("Ann", text(row(activity.firstList, 0), R.id.name));
        assertEquals("555-0199", text(row(activity.firstList, 1), R.id.number));
        // Read before any selection, so it can be compared with the row's background after the row
        // is unselected.
        int normal = BaseAdapter.getBackgroundColor(row(activity.firstList, 0));

        // A long press starts selection mode with this row selected: the header replaces the
        // title, the count reads 1 followed by the decoded suffix, and all four actions show.
        row(activity.firstList, 0).performLongClick();
        assertTrue(adapter.isSelectionMode());
        assertEquals(View.VISIBLE, activity.headerView.getVisibility());
        assertEquals(View.GONE, activity.titleView.getVisibility());
        assertEquals("1" + StringDecoder.decode(-4145866172577428720L), activity.countText.getText().toString());
        assertEquals(4, shown(activity.addButton, activity.moveButton, activity.blockAllButton, activity.deleteButton).size());
        assertEquals(AppHelper.getHighlightColor(ColorTheme.DEFAULT), (int) BaseAdapter.getBackgroundColor(row(activity.firstList, 0)));

        // The number actions act on a single rule: they go with a second pick and come back without it.
        row(activity.firstList, 1).performClick();
        assertEquals(Arrays.asList(activity.blockAllButton, activity.deleteButton),
                shown(activity.addButton, activity.moveButton, activity.blockAllButton, activity.deleteButton));
        // Tapping the first row again unselects it: the count falls back to 1 and its background
        // returns to the value read before selection.
        row(activity.firstList, 0).performClick();
        assertEquals("1" + StringDecoder.decode(-4145866172577428720L), activity.countText.getText().toString());
        assertEquals(normal, (int) BaseAdapter.getBackgroundColor(row(activity.firstList, 0)));
        // Only Bob stays selected, so the dial intent's data ends in his number with the dash
        // removed: 555-0199 becomes 5550199.
        adapter.addSelected();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(StringDecoder.decode(-4145905394218775792L), call.getAction());
        assertEquals(StringDecoder.decode(-4145905510182892784L) + "5550199", call.getData().toString());
        adapter.moveSelected();
        assertEquals(StringDecoder.decode(-4145905531657729264L), shadowOf(activity).getNextStartedActivity().getAction());

        // Back ends the selection before it closes the screen.
        activity.onBackPressed();
        assertFalse(adapter.isSelectionMode());
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.headerView.getVisibility());
        assertEquals(View.VISIBLE, activity.titleView.getVisibility());
        assertEquals(normal, (int) BaseAdapter.getBackgroundColor(row(activity.firstList, 1)));
        // With no selection left, the second back press finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchResultsGetNoAdRow() {
        CallLogAdapter adapter = firstTab(rule("Ann", "555-0100"));
        // The NativeAd is null; the cast only picks the constructor overload.
        AppSettings.getAdQueues().get(ListConfig.DEFAULT).add(new AdEntry((com.google.android.gms.ads.nativead.NativeAd) null, 0));
        // One rule plus one queued ad gives 2 rows after refresh. In search mode setItems leaves
        // the ad row out (1), and leaving search mode brings it back (2).
        adapter.refresh();
        assertEquals(2, adapter.getItemCount());
        adapter.setSearchMode(true);
        adapter.setItems(Arrays.asList(rule("Bob", "555-0199")));
        assertEquals(1, adapter.getItemCount());
        adapter.setSearchMode(false);
        adapter.setItems(Arrays.asList(rule("Bob", "555-0199")));
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void selectedRulesAreDeletedAfterConfirm() {
        ContactRecord ann = rule("Ann", "555-0100");
        ContactRecord bob = rule("Bob", "555-0199");
        CallLogAdapter adapter = firstTab(ann, bob);
        row(activity.firstList, 0).performLongClick();
        // deleteSelected only opens a confirmation dialog, so both rules are still stored until
        // confirm().
        adapter.deleteSelected();
        assertEquals(2, BaseStore.getSession().getDelegate().rawQuery("").list().size());

        confirm();
        // After confirming, only Bob is left in the store and in the blocked map; the list shrinks
        // to one, selection ends and the deletion toast is shown.
        assertEquals(Arrays.asList(bob), BaseStore.getSession().getDelegate().rawQuery("").list());
        assertNull(AppSettings.getBlockedNumbers().get(ann.normalizedEmail));
        assertEquals(bob, AppSettings.getBlockedNumbers().get(bob.normalizedEmail));
        assertEquals(1, adapter.getItemCount());
        assertFalse(adapter.isSelectionMode());
        assertEquals(activity.getString(R.string.toast_numbers_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockAllSetsRejectThenStopsAtTheRuleCheck() {
        ContactRecord ann = rule("Ann", "555-0100");
        CallLogAdapter adapter = firstTab(ann);
        row(activity.firstList, 0).performLongClick();
        // RecordStore.update checks the rule first; its duplicate query is hidden SQL (RecordStore.validateItem).
        assertThrows(SQLiteException.class, adapter::blockSelected);
        // The action is already REJECT on the object, so the assignment comes before the store
        // update that throws.
        assertEquals(CallAction.REJECT.value(), ann.action);
    }

    /**
     * ago is in milliseconds before now, so the tests can control how recent each entry is.
     */
    private BlockedCallEntry blocked(String name, String number, long ago) {
        BlockedCallEntry entry = new BlockedCallEntry();
        entry.name = name;
        entry.number = number;
        entry.date = new Date(System.currentTimeMillis() - ago);
        Sweeper.getInstance().insert(entry);
        return entry;
    }

    @Test
    public void blockedCallsListedWithCountsAndOpenTheirDates() {
        // Ann has two calls (two hours and one second ago) and Bob one (one hour ago). Only the
        // newer Ann entry is listed, yet its callCount is 2, so counts go by number and not by
        // listed entry.
        blocked("Ann", "555-0100", 7200000);
        BlockedCallEntry ann = blocked("Ann", "555-0100", 1000);
        BlockedCallEntry bob = blocked("Bob", "555-0199", 3600000);
        activity.secondAdapter = new BlocklistAdapter(Arrays.asList(ann, bob), true, activity);
        bind(activity.secondList, activity.secondAdapter);

        assertEquals(Integer.valueOf(2), ann.callCount);
        assertEquals(Integer.valueOf(1), bob.callCount);
        assertEquals("Bob", text(row(activity.secondList, 1), R.id.name));
        assertEquals("555-0199", text(row(activity.secondList, 1), R.id.number));

        // Tapping a row opens BlockedCallDatesActivity for a result, with the entry's id as an
        // extra; the request code is compared as a literal.
        row(activity.secondList, 0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult dates = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(34467566, dates.requestCode);
        assertEquals(BlockedCallDatesActivity.class.getName(), dates.intent.getComponent().getClassName());
        assertEquals((long) ann.id, dates.intent.getLongExtra(StringDecoder.decode(-4145907846645101808L), -1));
    }

    @Test
    public void blockedCallsSelectedAndDeletedAfterConfirm() {
        BlockedCallEntry ann = blocked("Ann", "555-0100", 1000);
        BlockedCallEntry bob = blocked("Bob", "555-0199", 3600000);
        BlocklistAdapter adapter = new BlocklistAdapter(Arrays.asList(ann, bob), true, activity);
        activity.secondAdapter = adapter;
        bind(activity.secondList, adapter);

        // On this tab a selection shows add, move and delete, but not block-all.
        row(activity.secondList, 1).performLongClick();
        assertTrue(adapter.isSelectionMode());
        assertEquals(Arrays.asList(activity.addButton, activity.moveButton, activity.deleteButton),
                shown(activity.addButton, activity.moveButton, activity.blockAllButton, activity.deleteButton));
        adapter.addSelected();
        // The selected row is Bob's, so the intent's data ends in 5550199.
        assertEquals(StringDecoder.decode(-4145905510182892784L) + "5550199", shadowOf(activity).getNextStartedActivity().getData().toString());

        adapter.deleteSelected();
        // Confirming removes every stored call of Bob's number: its count drops to 0 while Ann's
        // single call stays at 1.
        confirm();
        assertEquals(Integer.valueOf(0), Sweeper.getInstance().getBlockedCallCount("555-0199"));
        assertEquals(Integer.valueOf(1), Sweeper.getInstance().getBlockedCallCount("555-0100"));
        assertEquals(1, adapter.getItemCount());
        assertFalse(adapter.isSelectionMode());
        // The header hides again once the selection ends after the delete.
        assertEquals(View.GONE, activity.headerView.getVisibility());
        assertEquals(activity.getString(R.string.toast_numbers_deleted), ShadowToast.getTextOfLatestToast());
    }
}

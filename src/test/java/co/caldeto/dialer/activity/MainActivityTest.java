/*
 * Drives MainActivity's recents, favourites and groups lists under Robolectric. setUp builds the
 * activity without running onCreate, then inflates its layout and calls initViews by hand. Each
 * test binds a CallLogAdapter or ContactAdapter into a fresh RecyclerView that is measured and
 * laid out directly. The call and contact helpers write real rows through ContactProvider and
 * EntryStore into the database TestDb opens, so tests can count or query those rows afterwards.
 * Settings, blocked numbers and preferences are reset before every test, so popup contents and
 * Back behaviour start from a known state.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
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
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import app.blocklist.adapter.CallLogAdapter;
import app.blocklist.adapter.ContactAdapter;
import app.dao.CallEntry;
import app.dao.ContactEntry;
import app.dao.ContactRecord;
import app.store.ContactProvider;
import app.store.EntryStore;
import app.store.TestDb;
import co.caldeto.dialer.R;
import dialog.WelcomeDialog;
import model.ColorTheme;
import model.ThemeMode;
import settings.AppSettings;
import strings.StringDecoder;
import types.CallDirection;
import util.AppHelper;

/**
 * The main screen's lists, selection bar and Back, on a MainActivity that was attached but not
 * created (its start stops at the database's hidden SQL): its layout and views are set up by its
 * own setContentView and initViews, and the lists are bound into RecyclerViews.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opened before each test and closed after it; the starred helper and the call_log row count
     * read through it.
     */
    private SQLiteDatabase db;
    /**
     * Never passes through onCreate, so only what setUp wires exists; tests assign its list fields
     * themselves when the activity must act on an adapter.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Opened first; the insert helpers and the direct queries below all go through it.
        db = TestDb.open();
        try {
            // Takes the application context, then stops at the settings row's hidden SQL.
            AppSettings.init(RuntimeEnvironment.getApplication());
        } catch (RuntimeException stop) {
        }
        // AppSettings and the preferences are reset before each test so one test's blocked numbers
        // or stored flags cannot change another's popups or prompts.
        AppSettings.setThemeMode(ThemeMode.CLASSIC);
        AppSettings.setColorTheme(ColorTheme.DEFAULT);
        AppSettings.getBlockedNumbers().clear();
        AppHelper.getPreferences().edit().clear().commit();
        // get() returns the activity without calling onCreate, so the next two lines do the view
        // set-up that onCreate would.
        activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.setContentView(R.layout.activity_main);
        // Fills the view fields the tests read (overlay, selectedCountText, addButton,
        // deleteButton, actionBar, actionPopup), so it must run after the layout is set.
        activity.initViews();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void recentsRowsExpandOnTapAndLongPressSelectsWithItsActions() {
        // Ann is a stored contact with the first call's number, so that row shows her name while
        // the other rows show bare numbers.
        CallEntry ann = contact("Ann Lee", "5550100", false);
        CallLogAdapter recents = new CallLogAdapter(Arrays.asList(call("5550100", ann), call("5550111", null),
                call("5550122", null)), true, activity);
        // Stored on the activity so its selection bar and Back handling act on this adapter.
        activity.recentsList = recents;
        RecyclerView list = bind(recents);
        assertEquals("Ann Lee", text(list.getChildAt(0), R.id.name));
        assertEquals("5550111", text(list.getChildAt(1), R.id.name));

        // A tap shows the row's actions: call, message, block, star or create contact, details.
        list.getChildAt(1).performClick();
        // Laid out again after the click so rows are rebound with the new expanded state before
        // their action rows are read.
        layout(list);
        // Only one row is expanded at a time, held as the tapped index, here 1.
        assertEquals(1, recents.getExpandedPosition());
        // Row 1 has no contact, so its five actions are call, message, block, create contact and
        // details.
        assertEquals(5, actions(list.getChildAt(1)).getChildCount());
        assertEquals(View.GONE, actions(list.getChildAt(0)).getVisibility());
        // A second tap on the expanded row collapses it again.
        list.getChildAt(1).performClick();
        layout(list);
        assertEquals(View.GONE, actions(list.getChildAt(1)).getVisibility());

        // A long press starts a selection: one row offers the call button and the popup
        // (message, block or unblock, info); two rows only delete.
        AppHelper.onNumberBlocked(rule("5550100"));
        // 5550100 was just blocked through rule, so this row's popup offers unblock in place of
        // block.
        list.getChildAt(0).performLongClick();
        assertTrue(recents.isSelectionMode());
        assertEquals(View.VISIBLE, activity.overlay.getVisibility());
        assertEquals(count(1), activity.selectedCountText.getText().toString());
        assertEquals(View.VISIBLE, activity.addButton.getVisibility());
        assertEquals(strings(R.string.send_sms, R.string.unblock, R.string.info), popupItems());
        // A long press on another row while selecting adds it, making a count of two.
        list.getChildAt(1).performLongClick();
        assertEquals(count(2), activity.selectedCountText.getText().toString());
        // With two rows the single-row controls go: the call button and the action bar that opens
        // the popup hide, and delete shows.
        assertEquals(View.VISIBLE, activity.deleteButton.getVisibility());
        assertEquals(View.GONE, activity.addButton.getVisibility());
        assertEquals(View.GONE, activity.actionBar.getVisibility());

        // Delete asks first, then removes the rows from the log and the list.
        recents.deleteSelected();
        // deleteSelected only shows the confirm dialog; the positive button performs the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper so the delete has finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recents.getItemCount());
        // Each call() inserted one call_log row, so three minus the two deleted leaves one.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "call_log"));
        // A finished delete also leaves selection mode and hides the overlay.
        assertFalse(recents.isSelectionMode());
        assertEquals(View.GONE, activity.overlay.getVisibility());
    }

    @Test
    public void aRecycledContactRowShowsNoInitialsForAnUnknownNumber() {
        // a call the log holds under the number CallLogAdapter takes for unknown
        CallLogAdapter recents = new CallLogAdapter(Arrays.asList(call("5550100", contact("Ann Lee", "5550100", false)),
                call(StringDecoder.decode(-4145902112863761648L), null)), true, activity);
        RecyclerView list = bind(recents);
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        // A row with a contact fills its avatar text.
        assertFalse(text(row.itemView, R.id.avatar_text).isEmpty());
        // the first row's holder, recycled for the call without a number
        recents.onBindViewHolder(row, 1);
        assertEquals(activity.getString(R.string.unknown_number), text(row.itemView, R.id.name));
        assertEquals("", text(row.itemView, R.id.avatar_text));
    }

    @Test
    public void contactRowsSelectOnLongPressAndStarOrUnstar() {
        CallEntry ann = contact("Ann Lee", "5550100", true);
        // Both contacts start starred, as a favourites list holds them.
        ContactAdapter favourites = new ContactAdapter(Arrays.asList(ann, contact("Bo Ray", "5550111", true)), true, activity);
        activity.favoritesList = favourites;
        RecyclerView list = bind(favourites);
        // Initials take the first letter of each word of the name: "Bo Ray" gives BR.
        assertEquals("BR", text(list.getChildAt(1), R.id.initials));

        // A list of starred rows is no selection, so Back does not stop at it.
        assertFalse(favourites.isSelectionMode());
        // Bo's number is not blocked, so the popup below offers block.
        list.getChildAt(1).performLongClick();
        assertTrue(favourites.isSelectionMode());
        assertEquals(count(1), activity.selectedCountText.getText().toString());
        assertEquals(strings(R.string.send_sms, R.string.block, R.string.info), popupItems());
        // Back with a selection open only clears it and leaves the activity running.
        activity.onBackPressed();
        assertFalse(favourites.isSelectionMode());
        assertFalse(activity.isFinishing());

        // Expanded row: call, message, block, unstar, history. Unstarring leaves the favourites.
        list.getChildAt(0).performClick();
        // Laid out so the tapped row is rebound expanded and its action row can be read.
        layout(list);
        // Registers the system contact lookup for Ann's number, so the star action finds contact
        // id 7 to update.
        systemContact("5550100");
        // Child 3 of the expanded row is the star toggle; on a starred row it unstars.
        actions(list.getChildAt(0)).getChildAt(3).performClick();
        // Unstarring drops the row from the favourites adapter at once, leaving only Bo.
        assertEquals(1, favourites.getItemCount());
        assertEquals(0, starred(ann));
        assertEquals(Integer.valueOf(0), lastUpdate().getAsInteger(ContactsContract.Contacts.STARRED));

        // Starring a groups row stores it, then reloads the favourites: their query is hidden SQL.
        ContactAdapter groups = new ContactAdapter(Arrays.asList(ann), true, activity);
        // A second adapter, not assigned to any activity field, holding Ann again.
        list = bind(groups);
        list.getChildAt(0).performClick();
        layout(list);
        // The star action looks the number up again, so the lookup is registered again.
        systemContact("5550100");
        View star = actions(list.getChildAt(0)).getChildAt(3);
        // The click is expected to throw; the two checks below show the star was stored before it
        // did.
        assertThrows(SQLiteException.class, star::performClick);
        assertEquals(1, starred(ann));
        assertEquals(Integer.valueOf(1), lastUpdate().getAsInteger(ContactsContract.Contacts.STARRED));
    }

    @Test
    public void backClosesThePopupThenTheSelectionThenTheScreen() {
        // Premium users get no rate prompt; the premium prompt was just shown.
        AppHelper.getPreferences().edit().putBoolean(StringDecoder.decode(-4145848576096417008L), true)
                .putLong(StringDecoder.decode(-4145960910966043888L), System.currentTimeMillis()).commit();
        // A single call with no contact.
        CallLogAdapter recents = new CallLogAdapter(Arrays.asList(call("5550100", null)), true, activity);
        activity.recentsList = recents;
        // The long press puts the row in selection mode before the popup opens.
        bind(recents).getChildAt(0).performLongClick();
        // Opened directly, as a tap on the action bar would open it.
        activity.actionPopup.show();

        // Back closes one layer at a time, innermost first: the popup, then the selection, then
        // the activity.
        activity.onBackPressed();
        assertFalse(activity.actionPopup.isShowing());
        assertTrue(recents.isSelectionMode());
        activity.onBackPressed();
        assertFalse(recents.isSelectionMode());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWelcomeDialogMarksTheAppIntroduced() {
        WelcomeDialog welcome = new WelcomeDialog(activity);
        // show() alone writes the flag, before the user accepts anything.
        welcome.show();
        // the key MainActivity reads in onCreate to show it only once
        assertTrue(AppHelper.getPreferences().getBoolean(StringDecoder.decode(-4145847145872307440L), false));
        // Accept only dismisses the dialog.
        welcome.findViewById(R.id.bt_accept).performClick();
        assertFalse(welcome.isShowing());
    }

    @Test
    public void theChooserHandsThePickedContactBack() {
        // Built without onCreate; it only serves as the adapter's host here.
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class).get();
        CallEntry bo = contact("Bo Ray", "5550111", false);
        // The adapter built with the chooser as host makes a tap on row 1 pick Bo and return.
        bind(new ContactAdapter(Arrays.asList(contact("Ann Lee", "5550100", false), bo), chooser))
                .getChildAt(1).performClick();
        // Picking finishes the chooser with RESULT_OK.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // under the extra MainActivity.onActivityResult reads
        assertEquals((long) bo.id, shadowOf(chooser).getResultIntent().getLongExtra(StringDecoder.decode(-4145847287606228208L), -1));
    }

    /** The titles of the selection popup, which a tap on the action bar shows. */
    private List<String> popupItems() {
        // Shows the popup and fetches it through Robolectric's record of the latest PopupWindow,
        // whose content view holds one TextView per item.
        activity.actionPopup.show();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            items.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        // Dismissed afterwards so later popups and Back in the same test start with it closed.
        popup.dismiss();
        return items;
    }

    /**
     * Resolves each id in order through the activity, so the list compares directly with
     * popupItems.
     */
    private List<String> strings(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(activity.getString(id));
        }
        return texts;
    }

    /** The system contacts hold one contact (id 7) with this number. */
    private static void systemContact(String number) {
        // The URI must match the app's lookup exactly: the PhoneLookup filter URI with the encoded
        // number appended.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new BaseCursor() {
                    // Starts before the first row: the first moveToNext reaches row 0 and returns
                    // true, every later call false, so one row is seen.
                    int row = -1;

                    @Override
                    public boolean moveToNext() {
                        return ++row == 0;
                    }

                    @Override
                    public long getLong(int column) {
                        // Every column reads as 7, the contactId that contact() gives each entry.
                        return 7;
                    }

                    @Override
                    public void close() {
                    }
                });
    }

    /**
     * Values of the newest update the shadow resolver recorded; with no update at all, get(-1)
     * throws.
     */
    private static ContentValues lastUpdate() {
        List<ShadowContentResolver.UpdateStatement> updates =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getUpdateStatements();
        return updates.get(updates.size() - 1).getContentValues();
    }

    /**
     * Reads the stored starred column for the entry's _id; the entry must have been inserted,
     * since the cursor is read right after moveToFirst.
     */
    private int starred(CallEntry entry) {
        Cursor c = db.rawQuery("SELECT starred FROM contact WHERE _id = ?", new String[]{String.valueOf(entry.id)});
        c.moveToFirst();
        int starred = c.getInt(0);
        c.close();
        return starred;
    }

    /**
     * Builds an incoming call and inserts it through ContactProvider, giving it a call_log row,
     * then attaches the contact and marks it loaded so the adapter uses it as given.
     */
    private ContactEntry call(String number, CallEntry contact) {
        ContactEntry entry = new ContactEntry();
        entry.number = number;
        entry.type = CallDirection.INCOMING.value();
        // A fixed Date(0) keeps rows independent of the clock.
        entry.day = new Date(0);
        ContactProvider.getInstance().insert(entry);
        // What AppHelper.loadEntry finds for the row (its query is hidden SQL).
        entry.callEntry = contact;
        // Marked loaded so the adapter treats the attached contact as already looked up.
        entry.loaded = true;
        return entry;
    }

    private CallEntry contact(String name, String number, boolean starred) {
        CallEntry entry = new CallEntry();
        entry.name = name;
        entry.number = number;
        entry.starred = starred;
        // The same id the systemContact cursor returns.
        entry.contactId = 7;
        // Stored in the contact table that starred() reads by entry.id.
        EntryStore.getInstance().insert(entry);
        return entry;
    }

    /**
     * A block rule for the number, carried in the record's email and normalizedEmail fields.
     */
    private static ContactRecord rule(String number) {
        ContactRecord record = new ContactRecord();
        record.email = number;
        record.normalizedEmail = number;
        return record;
    }

    /**
     * The selection counter text: the number followed by a fixed suffix.
     */
    private static String count(int n) {
        return n + StringDecoder.decode(-4145847369210606832L);
    }

    /**
     * A fresh RecyclerView with a vertical linear layout, bound to the adapter and laid out so its
     * row views exist.
     */
    private RecyclerView bind(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Without a layout pass the RecyclerView has no children and getChildAt returns null.
        layout(list);
        return list;
    }

    /**
     * 480 by 2000 px exactly, tall enough that every row of these short lists is laid out and
     * reachable by getChildAt.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static ViewGroup actions(View row) {
        return row.findViewById(R.id.actions);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Drives a CallLogAdapter over two empty call rows to check where the shared list base puts its ad
 * row. The recents ad queue is filled through AppHelper and the main looper. Scroll state,
 * refresh, filtering and item changes are then applied in order, with the item count or the null
 * ad item checked after each step. Global settings are initialised and given the classic theme
 * before the activity is built.
 */
package app.blocklist.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dao.ContactEntry;
import co.caldeto.dialer.activity.MainActivity;
import data.AdEntry;
import model.ColorTheme;
import model.ListConfig;
import model.ThemeMode;
import settings.AppSettings;
import util.AppHelper;

/** The list base under the recents list: its ad row, search results and refreshes. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdapterTest {

    @Test
    public void theAdRowWaitsForScrollingToStopAndStaysOutOfSearchResults() {
        // Only RuntimeException is caught, so any other failure still ends the test.
        try {
            // Takes the application context, then stops at the database's hidden SQL.
            AppSettings.init(RuntimeEnvironment.getApplication());
        } catch (RuntimeException stop) {
        }
        AppSettings.setThemeMode(ThemeMode.CLASSIC);
        AppSettings.setColorTheme(ColorTheme.DEFAULT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        List<ContactEntry> calls = Arrays.asList(new ContactEntry(), new ContactEntry());
        CallLogAdapter recents = new CallLogAdapter(calls, true, activity);

        // The ads SDK answers later, on the main thread.
        Queue<AdEntry> ads = AppSettings.getAdQueues().get(ListConfig.RECENTS);
        // The queue is emptied first, so the non-empty check below proves that fillQueue added an
        // entry.
        ads.clear();
        AppHelper.fillQueue(ListConfig.RECENTS, new FrameLayout(activity));
        // idle() runs every task waiting on the main looper, so the check below sees the answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.isEmpty());

        recents.onScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
        // A refresh while dragging leaves the count at the two calls; the ad row is not added yet.
        recents.refresh();
        assertEquals(2, recents.getItemCount());
        // Going idle adds the ad row at the end, at position 2, and its item is null.
        recents.onScrollState(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(3, recents.getItemCount());
        assertNull(recents.getItem(2));

        // Search results come without the ad row; leaving search brings it back.
        recents.setFiltering(true);
        // With filtering on, the single search result is the whole list.
        recents.setItems(Collections.singletonList(calls.get(1)));
        assertEquals(1, recents.getItemCount());
        recents.setFiltering(false);
        recents.setItems(calls);
        assertEquals(3, recents.getItemCount());
        // Removing the first call keeps the ad row, which moves up to sit right after the
        // remaining call.
        recents.removeItems(Collections.singletonList(calls.get(0)));
        assertEquals(Arrays.asList(calls.get(1), null), Arrays.asList(recents.getItem(0), recents.getItem(1)));
    }
}

/*
 * Shows LockMethodDialog over an unstarted BlocklistActivity, with three labels and a listener
 * that records the picked index. It checks the title, the list's size and contents, that tapping
 * an item hands over its position, and that the dialog then closes.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import co.caldeto.dialer.activity.BlocklistActivity;
import res.StringRes;

/** The list dialog of the blocklist's add button (and of the settings' lock row). */
@RunWith(RobolectricTestRunner.class)
public class LockMethodDialogTest {

    @Test
    public void aPickHandsItsIndexAndCloses() {
        Activity activity = Robolectric.buildActivity(BlocklistActivity.class).get();
        List<String> labels = Arrays.asList(activity.getString(StringRes.from_call_log),
                activity.getString(StringRes.from_contacts), activity.getString(StringRes.more_options));
        // Starts at -1, which no list position has, so 2 can only come from the listener.
        int[] picked = {-1};
        new LockMethodDialog(labels, (d, which) -> picked[0] = which, activity.getString(StringRes.add_dialog_title), activity).show();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(StringRes.add_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(3, dialog.getListView().getCount());
        assertEquals(labels.get(1), dialog.getListView().getItemAtPosition(1));
        shadowOf(dialog).clickOnItem(2);
        // Idling lets the callback and the dismissal run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, picked[0]);
        assertFalse(dialog.isShowing());
    }
}

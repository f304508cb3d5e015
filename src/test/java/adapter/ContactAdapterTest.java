/*
 * Robolectric tests of ContactAdapter, the list that shows contacts and call-log rows as dial-pad
 * suggestions. Each test builds entries by hand, already marked loaded, and binds the adapter to a
 * RecyclerView laid out at a fixed size. It then reads the bound rows' views or the shadows of the
 * telecom service and activity. The first test follows a tap from the row through the call
 * listener to an outgoing call, and back through the activity result. The second checks that photo
 * decoding waits for the scroll state.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelecomManager;

import app.dao.CallEntry;
import app.dao.ContactEntry;
import co.caldeto.dialer.R;
import co.caldeto.dialer.activity.CallActivity;
import co.caldeto.dialer.activity.DialActivity;
import util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class ContactAdapterTest {

    /**
     * A DialActivity that is built but not created; it is the context for views and the activity
     * whose started intents and result the shadows record.
     */
    private final DialActivity activity = Robolectric.buildActivity(DialActivity.class, new Intent()).get();

    /**
     * Runs one measure and layout pass at 480 by 1600 pixels, which makes the layout manager
     * create and bind rows without a window; the tests rely on all rows fitting, so that child
     * index equals adapter position.
     */
    private RecyclerView bind(ContactAdapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** A contact as AppHelper.loadEntry leaves it: its photo read. */
    private static CallEntry contact(String name, String number, byte[] photo) {
        CallEntry contact = new CallEntry();
        contact.name = name;
        contact.number = number;
        contact.photo = photo;
        contact.loaded = true;
        return contact;
    }

    /** A call-log row as AppHelper.loadEntry leaves it: its number's contact looked up. */
    private static ContactEntry call(String number, String accountId, CallEntry contact) {
        ContactEntry entry = new ContactEntry();
        entry.number = number;
        entry.accountId = accountId;
        // Any date will do; the tests only check whether the date view is shown.
        entry.date = new Date();
        entry.callEntry = contact;
        entry.loaded = true;
        return entry;
    }

    /**
     * Returns null for a view that is not visible, so a row that hides its date reads as null
     * rather than as stale text.
     */
    private static String text(RecyclerView list, int row, int id) {
        TextView view = list.getChildAt(row).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void suggestionsShowEachMatchAndATapCallsItsNumberOnItsSimThenTheDialPadClosesWithTheCall() {
        TelecomManager telecom = activity.getSystemService(TelecomManager.class);
        PhoneAccountHandle sim1 = new PhoneAccountHandle(new ComponentName(activity, CallActivity.class), "1");
        PhoneAccountHandle sim2 = new PhoneAccountHandle(new ComponentName(activity, CallActivity.class), "2");
        // Registers two enabled call-provider accounts with ids 1 and 2, matching the accountId
        // values the call rows carry.
        for (PhoneAccountHandle sim : Arrays.asList(sim1, sim2)) {
            telecom.registerPhoneAccount(PhoneAccount.builder(sim, sim.getId())
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        }
        CallEntry ann = contact("Ann", "5550101", null);
        ContactEntry recent = call("5550199", "1", null);
        recent.highlighted = true;
        // Three rows: Ann's contact, a call from Ann's number on account 2, and a highlighted call
        // from a number with no contact.
        RecyclerView list = bind(new ContactAdapter(Arrays.asList(ann, call("5550101", "2", ann), recent),
                AppHelper.getCallListener(), activity));

        assertEquals(3, list.getChildCount());
        // The contact row and the call row for the same number both show the contact's name and
        // number and hide the date.
        assertEquals(Arrays.asList("Ann", "5550101", null),
                Arrays.asList(text(list, 0, R.id.name), text(list, 0, R.id.number), text(list, 0, R.id.date)));
        assertEquals(Arrays.asList("Ann", "5550101", null),
                Arrays.asList(text(list, 1, R.id.name), text(list, 1, R.id.number), text(list, 1, R.id.date)));
        // an unknown number is its own name; a recent call shown before typing carries its date
        assertEquals("5550199", text(list, 2, R.id.name));
        assertNotNull(text(list, 2, R.id.date));

        // Taps the call row, not the contact row, so the expected account is sim2, the one named
        // by that row's accountId of 2.
        list.getChildAt(1).performClick();
        // Expects exactly one recorded outgoing call, dialled as a tel: URI of the row's number.
        ShadowTelecomManager.OutgoingCallRecord placed = shadowOf(telecom).getOnlyOutgoingCall();
        assertEquals("tel:5550101", placed.address.toString());
        assertEquals(sim2, placed.phoneAccount);
        // The call screen is started for a result, so the dial activity hears when it ends.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CallActivity.class.getName(), screen.intent.getComponent().getClassName());

        // Even a cancelled result from the call screen makes the dial activity finish with
        // RESULT_OK.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aContactPhotoIsDecodedOnlyOnceTheListStandsStill() {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a real 40 by 30 PNG, so the adapter has valid bytes to decode into ann.bitmap.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        CallEntry ann = contact("Ann", "5550101", png.toByteArray());
        ContactAdapter adapter = new ContactAdapter(Collections.singletonList(ann), AppHelper.getCallListener(), activity);
        // Dragging is set before binding, so the first layout pass binds the row while the list
        // counts as moving.
        adapter.setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
        RecyclerView list = bind(adapter);
        assertNull(ann.bitmap);

        // After going idle, a second measure and layout pass gives the adapter its chance to
        // decode; the bitmap is checked only after that pass.
        adapter.setScrollState(RecyclerView.SCROLL_STATE_IDLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertNotNull(ann.bitmap);
    }
}

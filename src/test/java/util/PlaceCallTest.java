/*
 * Registers call-provider accounts with Robolectric's telecom shadow and asks AppHelper.placeCall
 * to dial a number on an account id that none of them has. It then reads back the calls the shadow
 * recorded and the latest dialog. With one account the call goes out at once with no account
 * attached. With two, the user is asked instead and nothing is dialled.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelecomManager;

import dialog.SimSelectionDialog;

/** Which SIM AppHelper.placeCall uses, with one and with two call-capable accounts. */
@RunWith(RobolectricTestRunner.class)
public class PlaceCallTest {

    /**
     * Built but not started, so no lifecycle callback runs; the activity serves only as the
     * context for the telecom service and the dialog.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final TelecomManager telecom = activity.getSystemService(TelecomManager.class);

    /**
     * Registers an enabled call-provider account whose handle id and label are both id; "1" and
     * "2" never match the "gone" that the calls ask for.
     */
    private void sim(String id) {
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(activity, Activity.class), id);
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, id)
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
    }

    @Test
    public void withOneSimACallOnAnAccountThatIsGoneGoesOutOnTheDefault() {
        sim("1");
        // a call-log row of a removed SIM (a known account is the adapter test's tap)
        AppHelper.placeCall("5550101", "gone", activity);
        // Fails unless exactly one call was placed.
        ShadowTelecomManager.OutgoingCallRecord placed = shadowOf(telecom).getOnlyOutgoingCall();
        assertEquals("tel:5550101", placed.address.toString());
        // No account is attached to the call, so the choice is left to the system default.
        assertNull(placed.phoneAccount);
        // A null latest dialog shows that the single-account path asked nothing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withTwoSimsACallOnAnAccountThatIsGoneAsksWhichSim() {
        sim("1");
        sim("2");
        // Only a NullPointerException is swallowed; any other exception still fails the test.
        try {
            AppHelper.placeCall("5550101", "gone", activity);
        } catch (NullPointerException hidden) {
            // the dialog stops at its hidden service names (SimSelectionDialog.onCreate)
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof SimSelectionDialog);
        // While the dialog waits for a choice, no call has gone out.
        assertTrue(shadowOf(telecom).getAllOutgoingCalls().isEmpty());
    }
}

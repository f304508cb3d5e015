/*
 * Feeds CallReceiver the intents the call notification's buttons send. It checks the outcome
 * through three things: the adapter requests TestCalls records, CallActivity's static pendingCalls
 * map, and the activities the application starts. pending() registers one ringing call under id 7,
 * and tearDown empties the map so no pending call carries into later tests.
 */
package co.caldeto.dialer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static strings.StringDecoder.decode;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.telecom.Call;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PendingCall;
import co.caldeto.dialer.activity.CallActivity;
import co.caldeto.dialer.service.TestCalls;

/** The call notification's accept and decline buttons, with the actions and extras CallService gives them. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of the telecom adapter methods the receiver's calls invoke, in order.
     */
    private final List<String> requests = new ArrayList<>();

    @After
    public void tearDown() {
        CallActivity.pendingCalls.clear();
    }

    /** A ringing call pending under id 7, as CallService.showCallNotification registers it. */
    private PendingCall pending() {
        PendingCall pendingCall = new PendingCall();
        pendingCall.call = TestCalls.create(Call.STATE_RINGING, "5550100", null, requests);
        // The receiver looks up id 7 from the intent's id extra; any other id finds nothing.
        CallActivity.pendingCalls.put(7, pendingCall);
        return pendingCall;
    }

    @Test
    public void acceptAnswersTheCallAndOpensItsScreenWithTheNotification() {
        PendingCall pendingCall = pending();
        // The action selects accept. The first extra carries call id 7 and the second carries
        // notification id 42, and both must be passed on to the call screen.
        new CallReceiver().onReceive(app, new Intent(app, CallReceiver.class)
                .setAction(decode(-4145845750007936240L))
                .putExtra(decode(-4145845771482772720L), 7)
                .putExtra(decode(-4145845784367674608L), 42));
        // Accept makes exactly one adapter request, answerCall, and marks the pending entry
        // accepted.
        assertEquals(List.of("answerCall"), requests);
        assertTrue(pendingCall.accepted);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, CallActivity.class), screen.getComponent());
        // the keys CallActivity reads: the call id and the notification it cancels once active
        assertEquals(7, screen.getIntExtra(decode(-4145845238906828016L), 0));
        assertEquals(42, screen.getIntExtra(decode(-4145845277561533680L), 0));
    }

    @Test
    public void declineDisconnectsThePendingCallOnlyAndOpensNothing() {
        PendingCall pendingCall = pending();
        // The id extra first names 8, which is not registered.
        Intent decline = new Intent(app, CallReceiver.class)
                .setAction(decode(-4145845810137478384L))
                .putExtra(decode(-4145845827317347568L), 8)
                .putExtra(decode(-4145845840202249456L), 42);
        // a call that ended already (no longer pending) is left alone
        new CallReceiver().onReceive(app, decline);
        assertTrue(requests.isEmpty());
        // putExtra replaces the id with 7 on the same intent. The second delivery therefore
        // reaches the registered call and disconnects it, without accepting it or starting a
        // screen.
        new CallReceiver().onReceive(app, decline.putExtra(decode(-4145845827317347568L), 7));
        assertEquals(List.of("disconnectCall"), requests);
        assertFalse(pendingCall.accepted);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

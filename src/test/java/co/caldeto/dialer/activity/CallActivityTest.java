/*
 * Checks that the in-call screen follows one call from ringing to its end. A CallService is
 * created first, and the call is handed to CallActivity.showCall, which puts it in the static
 * pendingCalls map and starts the activity. The activity is built from that started intent, bind
 * is expected to throw at its lookup, and updateViews and mute are then checked as the call's
 * state changes through its shadow.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.os.Looper;
import android.telecom.Call;
import android.view.View;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.store.TestDb;
import co.caldeto.dialer.R;
import co.caldeto.dialer.service.CallService;
import co.caldeto.dialer.service.TestCalls;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // pendingCalls is static, so it is emptied after every test to keep calls from leaking
        // into later ones.
        CallActivity.pendingCalls.clear();
    }

    /**
     * A call shown by showCall. The screen's bind stops at its contact lookup (EntryStore
     * query, hidden where prefix) after taking the call; its own views then follow the call: answer
     * and decline while it rings, mute silences the ringer, hang up and microphone mute once
     * active; when the call ends it is forgotten, the ringer unmuted and the screen closes.
     */
    @Test
    public void theCallScreenFollowsItsCall() {
        SQLiteDatabase db = TestDb.open();
        // Created so that its call audio state can be read after mute on an active call.
        CallService service = Robolectric.buildService(CallService.class).create().get();
        Call call = TestCalls.create(Call.STATE_RINGING, "5550100", null, new ArrayList<>());
        CallActivity.showCall(call, app);
        // The one id showCall put in the map; bind looks the call up by it.
        int callId = CallActivity.pendingCalls.keySet().iterator().next();
        // Built from the very intent showCall started, so the activity gets the extras the app
        // passes.
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).get();
        activity.setContentView(R.layout.activity_call);
        activity.initViews();
        try {
            activity.bind(callId);
            // Fails the test if bind stops throwing; the finally closes the database on every
            // path.
            fail();
        } catch (SQLiteException expected) {
            // the contact lookup
        } finally {
            db.close();
        }

        activity.updateViews();
        assertEquals(View.VISIBLE, activity.answerButton.getVisibility());
        assertEquals(app.getString(R.string.decline), activity.declineButton.getText().toString());
        // While the call rings, mute silences the ring stream.
        activity.mute();
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));

        shadowOf(call).setState(Call.STATE_ACTIVE);
        activity.updateViews();
        assertEquals(View.GONE, activity.answerButton.getVisibility());
        assertEquals(app.getString(R.string.hang_up), activity.declineButton.getText().toString());
        // Once the call is active, the same button mutes the call's microphone through the
        // service.
        activity.mute();
        assertTrue(service.getCallAudioState().isMuted());

        shadowOf(call).setState(Call.STATE_DISCONNECTED);
        // Setting the state sends no callback; triggerStateChanged delivers it, and idling the
        // looper runs the work it posts.
        shadowOf(call).triggerStateChanged(Call.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CallActivity.pendingCalls.isEmpty());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
        // updateViews on the ended call finishes the screen.
        activity.updateViews();
        assertTrue(activity.isFinishing());
    }
}

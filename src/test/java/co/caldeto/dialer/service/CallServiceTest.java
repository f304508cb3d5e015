/*
 * Drives CallService as telecom would. add() builds a recorded Call with TestCalls, hands it to
 * onCallAdded, and drains the main looper so posted work runs before any assert. Outcomes are read
 * from several places: the adapter requests, CallActivity's static pendingCalls map, started
 * activities, broadcasts, notifications and the service's error log. tearDown empties the static
 * map, since every call that reaches it would otherwise carry into the next test.
 */
package co.caldeto.dialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static strings.StringDecoder.decode;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.PhoneAccountHandle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.dao.ContactEntry;
import app.store.BaseStore;
import app.store.TestDb;
import co.caldeto.dialer.activity.CallActivity;
import co.caldeto.dialer.activity.MainActivity;
import types.CallDirection;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets a freshly created service.
     */
    private final CallService service = Robolectric.buildService(CallService.class).create().get();
    private final List<String> requests = new ArrayList<>();

    @After
    public void tearDown() {
        CallActivity.pendingCalls.clear();
    }

    private Call add(int state, String number, PhoneAccountHandle account) {
        Call call = TestCalls.create(state, number, account, requests);
        // as telecom hands a new call to the in-call service
        service.onCallAdded(call);
        // Running what was posted to the main thread makes the asserts see the state after
        // routing, not before.
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    /** The last error the service logged, or null. */
    private Throwable loggedError() {
        // Reads only the service's own tag and only the last entry's throwable; a test that logs
        // several errors sees just the final one.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(decode(-4145845921806628080L));
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).throwable;
    }

    /**
     * Routing and the call notification stop before any rule: routeCall and showCallNotification
     * first reopen the stores, whose hidden table SQL SQLite refuses. The service logs it and the call
     * keeps ringing, untouched: no rule acts, nothing is pending, nothing is posted.
     */
    @Test
    public void aRingingCallStopsAtTheStoresBeforeRoutingAndKeepsRinging() {
        Call call = add(Call.STATE_RINGING, "5550100", null);
        assertTrue(loggedError() instanceof SQLiteException);
        assertTrue(requests.isEmpty());
        assertTrue(CallActivity.pendingCalls.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        try {
            // Called directly, the notification path throws instead of logging. The catch lets the
            // checks below still run.
            CallService.showCallNotification(call, app);
        } catch (SQLiteException expected) {
            // the same stop, before the call is registered
        }
        assertTrue(CallActivity.pendingCalls.isEmpty());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /** A call that is not ringing opens the call screen and stays pending until it ends. */
    @Test
    public void aCallThatIsNotRingingOpensTheCallScreenUntilItEnds() {
        // A dialing call is registered at once under an id the service generates, and the call
        // screen is started.
        Call call = add(Call.STATE_DIALING, "5550100", null);
        assertEquals(1, CallActivity.pendingCalls.size());
        // The id is read back from the map's only key rather than assumed.
        int callId = CallActivity.pendingCalls.keySet().iterator().next();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, CallActivity.class), screen.getComponent());
        assertEquals(callId, screen.getIntExtra(decode(-4145845238906828016L), 0));
        // NEW_TASK is required because the screen is started from a service context, not an
        // activity.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Moving the call to DISCONNECTED and idling removes it from pendingCalls, with no adapter
        // request made.
        shadowOf(call).triggerStateChanged(Call.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CallActivity.pendingCalls.isEmpty());
        assertTrue(requests.isEmpty());
    }

    /**
     * A new call while another is pending is logged as MISSED (number, normalized number,
     * midnight of its day, account), recents are told, and the call is disconnected. The
     * missed-call notification then stops at its ContactProvider query (CallActivity.showMissedCall,
     * hidden where prefix), which the service logs.
     */
    @Test
    public void aSecondCallWhileOneIsPendingIsLoggedMissedAndDisconnected() {
        // The database from TestDb.open stays open for the whole test and is closed in finally,
        // even if an assert fails.
        SQLiteDatabase db = TestDb.open();
        try {
            add(Call.STATE_DIALING, "5550100", null);
            // The first call's requests are cleared, so only the second call's are counted.
            requests.clear();
            // A dashed number and an account with id sim2 let the stored number, the normalized
            // number and the account id be told apart.
            add(Call.STATE_DIALING, "555-0199", new PhoneAccountHandle(new ComponentName(app, CallService.class), "sim2"));

            assertEquals(List.of("disconnectCall"), requests);
            assertEquals(1, CallActivity.pendingCalls.size());
            // An empty rawQuery clause lists the entries; exactly one must be found.
            List<?> rows = BaseStore.getSession().getContactEntryDao().rawQuery("").list();
            assertEquals(1, rows.size());
            ContactEntry row = (ContactEntry) rows.get(0);
            assertEquals(CallDirection.MISSED.value(), row.type);
            assertEquals("555-0199", row.number);
            assertEquals("5550199", row.normalizedNumber);
            assertEquals("sim2", row.accountId);
            // The expected day is the row's own date cut to midnight in the default time zone. For
            // example, a date at 14:37:05.120 must give a day at 00:00:00.000 on that same date.
            Calendar day = Calendar.getInstance();
            day.setTime(row.date);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            assertEquals(day.getTime(), row.day);

            // The first broadcast is the recents notice: its action is MainActivity's class name
            // and its boolean extra is true.
            Intent changed = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals(MainActivity.class.getName(), changed.getAction());
            assertTrue(changed.getBooleanExtra(decode(-4145862929877120240L), false));
            // The missed-call notification then fails and is logged, so nothing is posted.
            assertTrue(loggedError() instanceof SQLiteException);
            assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        } finally {
            db.close();
        }
    }
}

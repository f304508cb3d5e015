/*
 * Runs the in-call screen and the missed-call notifications. showCall wraps a call in a
 * PendingCall and stores it in the static pendingCalls map under a random id. It then hands the
 * call to a screen opened before the call existed (waiting), or starts a new screen with that id.
 * bind looks the id up, shows the contact name found by number and registers a callback.
 * updateViews then follows every state change until the call disconnects and the screen finishes.
 * pendingCalls and waiting are shared by all screens; bind and onDestroy clear waiting.
 */
package co.caldeto.dialer.activity;

import static strings.StringDecoder.decode;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.VideoProfile;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.core.PendingCall;
import app.dao.CallEntry;
import app.dao.ContactEntry;
import app.store.ContactProvider;
import app.store.EntryStore;
import co.caldeto.dialer.R;
import co.caldeto.dialer.service.CallService;
import query.ContactQuery;
import query.ContactQuery2;
import res.Drawables;

/**
 * The in-call screen: shows a call of pendingCalls, answers, declines or ends it, and mutes the
 * ringer (while it rings) or the microphone. Started from the dial pad before its call exists, it
 * waits for showCall to hand it the call.
 */
public class CallActivity extends BaseActivity {

    /** The calls that have a notification or a call screen, by the random id their intents carry. */
    public static Map<Integer, PendingCall> pendingCalls = new HashMap<>();

    /** The summary of the missed-call notifications (MainActivity cancels it with them). */
    public static final int MISSED_CALLS_ID = 345767;

    /** A call screen that was opened before its call arrived. */
    static CallActivity waiting;

    TextView nameView, numberView;
    Button answerButton, declineButton, muteButton;
    /**
     * Set by bind. It is null while the screen waits for showCall.
     */
    PendingCall pendingCall;
    /**
     * The id of the notification that offered this call, or -1 when the intent has none. It is
     * cancelled once the call becomes active.
     */
    int notificationId;

    /**
     * A callback for this screen, separate from the one showCall registers. onDestroy can
     * therefore unregister it without stopping the map cleanup.
     */
    final Call.Callback callback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            updateViews();
        }
    };

    /**
     * Shows a call that has no notification: on the call screen that waits for one, or on a new
     * one. The call stays in pendingCalls until it ends.
     */
    public static void showCall(Call call, final Context context) {
        // The random id keys pendingCalls and travels in the intent extra, so a new screen can
        // find this call.
        final int callId = new Random().nextInt();
        final PendingCall pendingCall = new PendingCall();
        pendingCall.call = call;
        // When the call disconnects, this removes it from the map. It also undoes a ringer mute
        // made while the call rang, so the ring stream does not stay muted.
        pendingCall.callback = new Call.Callback() {
            @Override
            public void onStateChanged(Call call, int state) {
                if (state == Call.STATE_DISCONNECTED) {
                    pendingCalls.remove(callId);
                    if (pendingCall.muted) muteRinger(context, false);
                }
            }
        };
        call.registerCallback(pendingCall.callback);
        // The call is put in the map before bind or the new screen looks it up; otherwise bind
        // would find nothing.
        pendingCalls.put(callId, pendingCall);
        // A screen opened from the dial pad takes the call in place. Otherwise a new task flag is
        // needed, because context need not be an activity.
        if (waiting != null) {
            waiting.bind(callId);
        } else {
            context.startActivity(new Intent(context, CallActivity.class)
                    .putExtra(decode(-4145845238906828016L), callId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Posts the missed-call notification of a logged call (a ContactProvider row id): a tap opens
     * the number's call history, its action writes a message. Its id is kept with the others so
     * that MainActivity and CallReceiver.cancelNotification can cancel them all.
     */
    public static void showMissedCall(Long id, Context context) {
        ContactQuery2 query = new ContactQuery2();
        query.contactId = id;
        // Takes the first row of the result, so the id must exist: next() throws on an empty
        // result.
        ContactEntry entry = (ContactEntry) ContactProvider.getInstance().query(query).iterator().next();
        // One random id serves as the notification id and as an extra of both intents, so the
        // screen that opens can cancel this notification.
        int notificationId = new Random().nextInt();
        Intent history = new Intent(context, CallLogsForPhoneNumberActivity.class)
                .putExtra(decode(-4145858652089693424L), (long) id)
                .putExtra(decode(-4145858626319889648L), notificationId);
        Intent message = new Intent(context, SendMessageActivity.class)
                .putExtra(decode(-4145864235547178224L), (long) id)
                .putExtra(decode(-4145864257022014704L), notificationId);
        // The class name serves as both channel id and group key, so every missed call joins one
        // group.
        String channel = CallActivity.class.getName();
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Creating a channel whose id already exists does not add a second one, so this can run
        // for every missed call.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(channel, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.missed_call)).build());
        // The content text shows the contact's name when the row has one, and the raw number
        // otherwise.
        manager.notify(notificationId, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(Drawables.notificationIcon)
                .setContentTitle(context.getString(R.string.missed_call))
                .setContentText(entry.callEntry != null ? entry.callEntry.name : entry.number)
                .setContentIntent(activityIntent(history, context))
                .addAction(0, context.getString(R.string.send_sms), activityIntent(message, context))
                .setGroup(channel)
                .setAutoCancel(true)
                .build());
        // The summary uses a fixed id, so each missed call replaces the existing summary instead
        // of adding another.
        manager.notify(MISSED_CALLS_ID, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(Drawables.notificationIcon)
                .setContentTitle(context.getString(R.string.missed_call))
                .setGroup(channel)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored set is copied before adding, because the set SharedPreferences returns must
        // not be modified. Each id is kept as a string.
        Set<String> ids = new HashSet<>(prefs.getStringSet(decode(-4145847433635116272L), new HashSet<>()));
        ids.add(String.valueOf(notificationId));
        prefs.edit().putStringSet(decode(-4145847433635116272L), ids).apply();
    }

    /**
     * A random request code keeps each PendingIntent distinct, so a later notification does not
     * reuse an earlier one with its old extras.
     */
    static PendingIntent activityIntent(Intent intent, Context context) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, new Random().nextInt(1600000000), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** Mutes or unmutes the ring stream, in normal ringer mode only (as CallService does). */
    static void muteRinger(Context context, boolean mute) {
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        // In silent or vibrate mode the ring stream is left alone.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    @Override
    void initViews() {
        nameView = findViewById(R.id.contact_name);
        numberView = findViewById(R.id.call_number);
        answerButton = findViewById(R.id.accept_button);
        declineButton = findViewById(R.id.decline_button);
        muteButton = findViewById(R.id.mute_button);
        adContainer = findViewById(R.id.ad_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        initViews();
        // accepted records that the call was answered from this screen.
        answerButton.setOnClickListener(v -> {
            pendingCall.call.answer(VideoProfile.STATE_AUDIO_ONLY);
            pendingCall.accepted = true;
        });
        declineButton.setOnClickListener(v -> pendingCall.call.disconnect());
        muteButton.setOnClickListener(v -> mute());
        notificationId = getIntent().getIntExtra(decode(-4145845277561533680L), -1);
        // Without a call id (from the dial pad) the screen waits for showCall.
        if (!getIntent().hasExtra(decode(-4145845238906828016L))) {
            waiting = this;
        } else if (!bind(getIntent().getIntExtra(decode(-4145845238906828016L), 0))) {
            finish();
        }
    }

    /** Shows the pending call with this id; false when it has ended already. */
    boolean bind(int callId) {
        // Also called by showCall on the waiting screen, after the call is in the map.
        pendingCall = pendingCalls.get(callId);
        if (pendingCall == null) return false;
        // Now that this screen has its call, a later showCall starts a new screen instead.
        waiting = null;
        String number = CallService.getNumber(pendingCall.call);
        ContactQuery query = new ContactQuery();
        query.number = number;
        Collection<CallEntry> contacts = EntryStore.getInstance().query(query);
        // Shows the name of the first contact with a matching normalized number. With no match, or
        // a null number, the number itself is shown.
        nameView.setText(!contacts.isEmpty() && number != null ? contacts.iterator().next().name : number);
        numberView.setText(number);
        pendingCall.call.registerCallback(callback);
        // Shows the current state at once, because the callback reports only later changes.
        updateViews();
        return true;
    }

    void updateViews() {
        int state = pendingCall.call.getState();
        if (state == Call.STATE_DISCONNECTED) {
            finish();
            return;
        }
        // While ringing the screen offers answer and decline; otherwise it offers only hang up.
        boolean ringing = state == Call.STATE_RINGING;
        answerButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
        declineButton.setVisibility(View.VISIBLE);
        declineButton.setText(ringing ? R.string.decline : R.string.hang_up);
        muteButton.setVisibility(View.VISIBLE);
        // Once the call is answered, the notification that offered it has done its job.
        if (state == Call.STATE_ACTIVE) NotificationManagerCompat.from(this).cancel(notificationId);
    }

    void mute() {
        // While ringing, mute silences the ringer until this call disconnects. Otherwise it
        // toggles the microphone through the in-call service.
        if (pendingCall.call.getState() == Call.STATE_RINGING) {
            muteRinger(this, true);
            pendingCall.muted = true;
        } else {
            InCallService service = CallService.getService();
            service.setMuted(!service.getCallAudioState().isMuted());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears waiting only if it still points to this screen, so a newer waiting screen is
        // kept.
        if (waiting == this) waiting = null;
        // Unregisters only this screen's callback; showCall's callback stays until the call ends.
        if (pendingCall != null) pendingCall.call.unregisterCallback(callback);
    }
}

/*
 * onReceive treats the intent as an answer when its action equals one decoded action string, and
 * as a decline otherwise. It reads the call id and notification id from extras whose keys differ
 * between the two cases. Both cases look the call up in CallActivity.pendingCalls; answering also
 * marks it accepted and opens CallActivity in a new task with the same ids. cancelNotification
 * clears the missed-call notifications whose ids were stored in the default shared preferences.
 */
package co.caldeto.dialer.receiver;

import static strings.StringDecoder.decode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telecom.VideoProfile;

import androidx.core.app.NotificationManagerCompat;

import java.util.HashSet;

import app.core.PendingCall;
import co.caldeto.dialer.activity.CallActivity;

/**
 * Answers or declines a ringing call from the buttons of CallService's call notification.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean accept = decode(-4145845750007936240L).equals(intent.getAction());
        // Missing extras give a call id of 0 and a notification id of -1.
        int callId = accept ? intent.getIntExtra(decode(-4145845771482772720L), 0)
                : intent.getIntExtra(decode(-4145845827317347568L), 0);
        int notificationId = accept ? intent.getIntExtra(decode(-4145845784367674608L), -1)
                : intent.getIntExtra(decode(-4145845840202249456L), -1);
        PendingCall pendingCall = CallActivity.pendingCalls.get(callId);
        // The call has ended already; CallService removed it and its notification.
        if (pendingCall == null) {
            return;
        }
        if (accept) {
            // The call is answered as audio only, whatever video it offers.
            pendingCall.call.answer(VideoProfile.STATE_AUDIO_ONLY);
            pendingCall.accepted = true;
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            context.startActivity(new Intent(context, CallActivity.class)
                    .putExtra(decode(-4145845238906828016L), callId)
                    .putExtra(decode(-4145845277561533680L), notificationId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // CallService logs the call and cancels its notification when it is disconnected.
            pendingCall.call.disconnect();
        }
    }

    /** Cancels the missed-call notifications that CallActivity.showMissedCall posted. */
    public static void cancelNotification(NotificationManagerCompat notificationManager, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (String id : prefs.getStringSet(decode(-4145847433635116272L), new HashSet<>())) {
            notificationManager.cancel(Integer.parseInt(id));
        }
        // Afterwards a preference key is removed, and the fixed MISSED_CALLS_ID notification is
        // cancelled as well.
        prefs.edit().remove(decode(-4145847463699887344L)).apply();
        notificationManager.cancel(CallActivity.MISSED_CALLS_ID);
    }
}

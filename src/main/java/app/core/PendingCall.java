/*
 * Holds the state of one call that must outlive any single screen: the telecom call, the ringer
 * and answer flags, and the callback registered while the call lasts.
 */
package app.core;

import android.telecom.Call;

/**
 * A call that has a notification or a call screen, kept in CallActivity.pendingCalls under the
 * random id that their intents carry.
 */
public class PendingCall {
    public Call call;
    /** The ringer was muted for this call; it is unmuted when the call ends. */
    public boolean muted;
    /** The user answered the call. */
    public boolean accepted;
    /** The callback that forgets the call when it ends. */
    public Call.Callback callback;
}

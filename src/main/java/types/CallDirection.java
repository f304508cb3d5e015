/*
 * Ties each call direction to the platform CallLog.Calls type code, so a row's stored type can be
 * matched against value(), which returns a boxed Integer.
 */
package types;

import android.provider.CallLog;

/**
 * The direction of a call-log row, stored as its type.
 */
public enum CallDirection {
    INCOMING(CallLog.Calls.INCOMING_TYPE),
    OUTGOING(CallLog.Calls.OUTGOING_TYPE),
    MISSED(CallLog.Calls.MISSED_TYPE),
    REJECTED(CallLog.Calls.REJECTED_TYPE),
    BLOCKED(CallLog.Calls.BLOCKED_TYPE);

    private final Integer value;

    CallDirection(int value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}

/*
 * Builds android.telecom.Call objects outside telecom. It calls Call's non-public constructor by
 * reflection and fills the call's details through Robolectric shadows. The adapter it wires in is
 * a dynamic proxy of IInCallAdapter, so every request the code under test sends for the call
 * becomes one method name appended to the caller's list.
 */
package co.caldeto.dialer.service;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.Phone;
import android.telecom.PhoneAccountHandle;

import com.android.internal.telecom.IInCallAdapter;

import java.lang.reflect.Proxy;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Builds a telecom Call as the system hands it to the in-call service: a state, a tel: handle,
 * an account, and an adapter that notes each request the app makes of it (answerCall,
 * disconnectCall ...) in the given list.
 */
public final class TestCalls {

    public static Call create(int state, String number, PhoneAccountHandle account, List<String> requests) {
        // Every proxied method records its name and returns null. The list belongs to the test, so
        // it must be cleared between phases to count only later requests.
        InCallAdapter adapter = new InCallAdapter((IInCallAdapter) Proxy.newProxyInstance(
                IInCallAdapter.class.getClassLoader(), new Class<?>[]{IInCallAdapter.class},
                (proxy, method, args) -> {
                    requests.add(method.getName());
                    return null;
                }));
        // Every built call gets the id string "1". The null Phone is passed with its class so the
        // constructor can be matched.
        Call call = ReflectionHelpers.callConstructor(Call.class, from(Phone.class, null), from(String.class, "1"),
                from(InCallAdapter.class, adapter), from(String.class, "co.caldeto.dialer"), from(int.class, 34));
        // Details are created without a constructor and given only a tel: handle built from the
        // number as given, plus the account, which may be null.
        Call.Details details = Shadow.newInstanceOf(Call.Details.class);
        ReflectionHelpers.setField(details, "mHandle", Uri.fromParts("tel", number, null));
        ReflectionHelpers.setField(details, "mAccountHandle", account);
        shadowOf(call).setDetails(details);
        shadowOf(call).setState(state);
        return call;
    }

    private TestCalls() {
    }
}

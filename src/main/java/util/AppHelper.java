package util;

import adapter.ContactAdapter;
import co.caldeto.dialer.activity.CallActivity;
import co.caldeto.dialer.activity.DialActivity;
import dialog.SimSelectionDialog;
import model.ColorTheme;
import model.ThemeMode;
import settings.AppSettings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;

import java.util.List;

/**
 * Static helpers that tie the app's parts together.
 */
public final class AppHelper {

    // Start-up, theming and ads

    // Data layer

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    /** The call screen started from the dial pad; DialActivity closes when it returns. */
    static final int CALL_SCREEN_REQUEST = 11140000;

    /**
     * Calls number on the account with accountId, or, when none is given, on the account of the
     * number's saved SIM rule. With neither and more than one call-capable account,
     * SimSelectionDialog asks first.
     */
    public static void placeCall(String number, String accountId, Activity activity) {
        dial(number, accountId, null, activity);
    }

    public static void call(String number, Activity activity) {
        dial(number, null, null, activity);
    }

    /** Calls the voicemail number as placeCall does; onDone runs once the call is placed. */
    public static void callVoicemail(String number, String accountId, Runnable onDone, Activity activity) {
        dial(number, accountId, onDone, activity);
    }

    private static void dial(String number, String accountId, Runnable onDone, Activity activity) {
        List<PhoneAccountHandle> accounts = activity.getSystemService(TelecomManager.class).getCallCapablePhoneAccounts();
        String id = accountId != null ? accountId : AppSettings.getSimSettings().get(AppUtils.normalize(number));
        PhoneAccountHandle account = null;
        for (PhoneAccountHandle handle : accounts) {
            if (handle.getId().equals(id)) {
                account = handle;
            }
        }
        if (account == null && accounts.size() > 1) {
            new SimSelectionDialog(number, id, onDone, null, activity).show();
            return;
        }
        callWithAccount(number, account, activity);
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Places the call through TelecomManager (on the default account when account is null). From
     * the dial pad the call screen is started for a result, so the dial pad closes after the call.
     */
    public static void callWithAccount(String number, PhoneAccountHandle account, Activity activity) {
        Bundle extras = new Bundle();
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
        activity.getSystemService(TelecomManager.class).placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null), extras);
        if (activity instanceof DialActivity) {
            activity.startActivityForResult(new Intent(activity, CallActivity.class), CALL_SCREEN_REQUEST);
        }
    }

    /** What a tap on a dial pad suggestion does: call its number as placeCall does. */
    public static ContactAdapter.CallListener getCallListener() {
        return AppHelper::placeCall;
    }

    public static void applyFont(EditText editText, Typeface typeface) {
        editText.setTypeface(typeface);
    }

    /** The colour of the notification's default contact picture: the palette colour. */
    public static int resolveColor(ColorTheme theme, ThemeMode mode) {
        return (theme != null ? theme : AppSettings.getDefaultTheme()).getColor();
    }

    /** Black or white, whichever reads better on the given background colour. */
    public static int getTextColor(int color, ThemeMode mode) {
        return ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    // Blocklist and call history

    // Settings, premium and permissions

    private AppHelper() {
    }
}

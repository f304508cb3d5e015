package com.google.android.ump;

/**
 * Stand-in for the consent SDK's consent form (the SDK is not served here): only its dismiss
 * listener is used.
 */
public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}

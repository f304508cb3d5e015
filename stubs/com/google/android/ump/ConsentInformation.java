package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK's consent information (the SDK is not served here). An update
 * succeeds later on the main thread; once it has, ads may be requested (no consent is required
 * where there is no ad server).
 */
public class ConsentInformation {

    static final ConsentInformation INSTANCE = new ConsentInformation();

    private boolean updated;

    ConsentInformation() {
    }

    /**
     * This stub ignores its parameters and always succeeds, never calling onFailure, unlike the
     * SDK, which can fail.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            updated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return updated;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}

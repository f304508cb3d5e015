/*
 * This stub lacks the SDK's onAdImpression callback.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen callback (the SDK is not served here): the app
 * overrides what it needs.
 */
public class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}

/*
 * This stub lacks the SDK listener's other callbacks, such as onAdLoaded and onAdClosed.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener (the SDK is not served here): the app overrides
 * what it needs.
 */
public class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }
}

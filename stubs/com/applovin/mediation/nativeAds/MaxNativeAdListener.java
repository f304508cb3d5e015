package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for AppLovin's native ad listener (the SDK's dependencies are not served here): the
 * app overrides what it needs.
 */
public class MaxNativeAdListener {

    public void onNativeAdClicked(MaxAd ad) {
    }

    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
    }

    public void onNativeAdLoaded(MaxNativeAdView view, MaxAd ad) {
    }
}

package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin's native ad loader (the SDK's dependencies are not served here). A load
 * hands back the given view with a plain ad that has no content, later on the main thread, or
 * fails (AppLovinSdk.setLoadFailure).
 */
public class MaxNativeAdLoader {

    private final String adUnitId;
    private MaxNativeAdListener listener = new MaxNativeAdListener();

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MaxNativeAdView view) {
        boolean fail = AppLovinSdk.loadsFail();
        // The network name is fixed and no assets are given; a real load fills the binder's views
        // with the ad's content.
        MaxAd ad = () -> "AppLovin";
        new Handler(Looper.getMainLooper()).post(fail
                ? () -> listener.onNativeAdLoadFailed(adUnitId, new MaxError() { })
                : () -> listener.onNativeAdLoaded(view, ad));
    }
}

package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for Google Mobile Ads' entry point (the SDK is not served here). It starts at once,
 * reporting later on the main thread, and keeps the volume settings. There is no ad server: loads
 * hand back plain ads with no content, unless a test calls setLoadFailure(true).
 */
public class MobileAds {

    static boolean loadsFail;
    static float appVolume = 1f;
    static boolean appMuted;

    private MobileAds() {
    }

    /**
     * This stub reports completion on the main thread with an empty status, where the SDK reports
     * each adapter's state.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /**
     * This stub only stores the volume.
     */
    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    /** Mutes or unmutes the app's ads. */
    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    /** For tests: while true, every native and interstitial load fails. */
    public static void setLoadFailure(boolean fail) {
        loadsFail = fail;
    }

    /** Used by the stand-in's loaders: delivers a load's result later on the main thread. */
    public static void deliver(Runnable onLoaded, Runnable onFailed) {
        boolean fail = loadsFail;
        new Handler(Looper.getMainLooper()).post(fail ? onFailed : onLoaded);
    }
}

package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AppLovin's SDK entry point (the SDK's dependencies are not served here). It starts
 * at once, reporting later on the main thread. There is no ad server: native loads hand back plain
 * ads with no content, unless a test calls setLoadFailure(true).
 */
public class AppLovinSdk {

    private static AppLovinSdk instance;
    static boolean loadsFail;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * Ignores the configuration; the real SDK initializes with the SDK key it carries.
     */
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** For tests: while true, every native load fails. */
    public static void setLoadFailure(boolean fail) {
        loadsFail = fail;
    }

    /** Used by the stand-in's loader. */
    public static boolean loadsFail() {
        return loadsFail;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }
}

/*
 * Unlike AppLovin's settings, which mute ad audio, this stub only stores the flag.
 */
package com.applovin.sdk;

/**
 * Stand-in for AppLovin's settings (the SDK's dependencies are not served here): keeps the mute
 * flag.
 */
public class AppLovinSdkSettings {

    boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}

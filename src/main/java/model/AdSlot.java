/*
 * Gives each ad slot kind a fixed string through value(), such as "max_native" for MAX_NATIVE.
 */
package model;

/**
 * The kind of ad slot that clicks and impressions are counted for.
 */
public enum AdSlot {
    ADMOB_NATIVE("admob_native"),
    MAX_NATIVE("max_native"),
    INTERSTITIAL("interstitial");

    private final String value;

    AdSlot(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

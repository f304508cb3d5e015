/*
 * Ad timing constants; the banner refresh works out to 60 × 1000 = 60000 ms.
 */
package model;

/**
 * Ad timing constants.
 */
public final class AdConfig {

    public static final long BANNER_REFRESH_MS = 60 * 1000L;

    public static final int SPLASH_INTERVAL_MINUTES = 30;

    private AdConfig() {
    }
}

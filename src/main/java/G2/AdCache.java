/*
 * Holds two process-wide static maps keyed by the same int id, one for ads and one for their
 * payloads. The getters return the live maps themselves, so callers add and remove entries
 * directly.
 */
package G2;

import java.util.HashMap;
import java.util.Map;

import data.AdEntry;

/**
 * Hands a cached ad over to NativeInterstitialAdActivity: the starter puts the ad and its
 * tracking payload under the id it passes in the intent, and the screen removes them on close.
 */
public final class AdCache {

    private static final Map<Integer, AdEntry> ENTRIES = new HashMap<>();
    private static final Map<Integer, Object> PAYLOADS = new HashMap<>();

    private AdCache() {
    }

    public static Map<Integer, AdEntry> entries() {
        return ENTRIES;
    }

    public static Map<Integer, Object> payloads() {
        return PAYLOADS;
    }
}

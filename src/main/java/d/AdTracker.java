/*
 * trackImpression raises an AdRecord's impression count and adds the record to
 * AppSettings.getAdRecords() if that collection does not already contain it.
 */
package d;

import data.AdRecord;
import settings.AppSettings;

/**
 * Counts ad impressions in the ad records the app keeps (AppSettings.getAdRecords()).
 */
public final class AdTracker {

    private AdTracker() {
    }

    /**
     * The payload is the AdRecord of the ad shown (its provider and slot); it gains one
     * impression and joins the app's records. Any other payload, or none, is not counted.
     */
    public static void trackImpression(Object payload) {
        if (payload instanceof AdRecord) {
            AdRecord record = (AdRecord) payload;
            // The count rises on every call, so a record already listed still gains one each time:
            // two calls give two.
            record.impressions++;
            if (!AppSettings.getAdRecords().contains(record)) {
                AppSettings.getAdRecords().add(record);
            }
        }
    }
}

/*
 * Writes the started activity's simple class name as a debug line to the Analytics logger; init
 * uses the activity only to read its class.
 */
package util;

import android.app.Activity;

import logging.AppLog;
import logging.AppLogFactory;

/**
 * Screen analytics: each screen start is logged (there is no analytics service).
 */
public class AnalyticsHelper {

    private static final AppLog log = AppLogFactory.getLogger("Analytics");

    private AnalyticsHelper() {
    }

    public static void init(Activity activity) {
        log.debug(activity.getClass().getSimpleName());
    }
}

/*
 * Constants only, with no instances: three days before the first sync and seven between later
 * ones.
 */
package types;

/**
 * Days between the syncs with the server.
 */
public final class TimingConfig {

    public static final int FIRST_SYNC_DAYS = 3;

    public static final int SYNC_INTERVAL_DAYS = 7;

    private TimingConfig() {
    }
}

/*
 * A single constant that ties the recent-first call-log order to its stored string.
 */
package theme;

/**
 * The order of call-log rows.
 */
public enum SortMode {
    RECENT("recent");

    private final String value;

    SortMode(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

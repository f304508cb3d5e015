/*
 * Holds the stored string of each list-selection target; BLOCKLIST is the only one.
 */
package model;

/**
 * What a selection screen adds its picks to.
 */
public enum ListMode {
    BLOCKLIST("blocklist");

    private final String value;

    ListMode(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

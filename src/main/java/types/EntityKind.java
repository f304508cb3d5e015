/*
 * Holds the single entity kind, settings, with the string used for it.
 */
package types;

/**
 * The kind of entity a sync event is about.
 */
public enum EntityKind {
    SETTINGS("settings");

    private final String value;

    EntityKind(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

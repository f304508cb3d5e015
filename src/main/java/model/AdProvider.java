/*
 * Maps each ad network constant to the lowercase string that value() returns.
 */
package model;

/**
 * The ad network an ad came from.
 */
public enum AdProvider {
    ADMOB("admob"),
    MAX("max");

    private final String value;

    AdProvider(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

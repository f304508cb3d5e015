/*
 * Maps each lock method to the lowercase string kept in storage and returned by value().
 */
package model;

/**
 * How the app is locked, stored by value.
 */
public enum LockMethod {
    FIRST("first"),
    SECOND("second"),
    FINGERPRINT("fingerprint"),
    PIN("pin");

    private final String value;

    LockMethod(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

/*
 * Lists the three actions a blocklist rule can take on a call, each with the string value the rule
 * stores.
 */
package app.type;

/**
 * What a blocklist rule does with a call, stored by value in the rule.
 */
public enum CallAction {
    REJECT("reject"),
    ANSWER("answer"),
    SILENCE("silence");

    private final String value;

    CallAction(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

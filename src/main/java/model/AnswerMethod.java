/*
 * Pairs each answer method's stored string with a string resource id for its title; DEFAULT is the
 * only method.
 */
package model;

import co.caldeto.dialer.R;

/**
 * How incoming calls are answered, stored by value in the settings row.
 */
public enum AnswerMethod {
    DEFAULT("default", R.string.answer_method_default);

    private final String value;
    private final int title;

    AnswerMethod(String value, int title) {
        this.value = value;
        this.title = title;
    }

    public String value() {
        return value;
    }

    public int getTitle() {
        return title;
    }
}

/*
 * Maps each plan to the lowercase string that value() returns, "monthly" or "yearly".
 */
package model;

/**
 * The premium plan, passed to PremiumActivity by value.
 */
public enum PlanType {
    MONTHLY("monthly"),
    YEARLY("yearly");

    private final String value;

    PlanType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

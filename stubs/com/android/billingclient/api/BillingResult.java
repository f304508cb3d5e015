package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingResult (com.android.billingclient.api): the response code of a
 * billing call (BillingClient.BillingResponseCode).
 */
public final class BillingResult {

    /**
     * Lacks the real class's debug message.
     */
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code. */
    public int c() {
        return responseCode;
    }
}

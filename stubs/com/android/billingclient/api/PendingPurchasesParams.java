package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's PendingPurchasesParams (com.android.billingclient.api). The stand-in
 * has no pending purchases, so the setting changes nothing.
 */
public final class PendingPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        /** Allows pending purchases of one-time products. */
        public Builder b() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}

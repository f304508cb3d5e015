package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase (com.android.billingclient.api). Only BillingClient makes
 * them, and only after a test's own call.
 */
public final class Purchase {

    /** The purchase state of a completed purchase. */
    static final int PURCHASED = 1;

    final String productId;
    final String productType;
    final String token;
    /**
     * Mutable here and set by acknowledgePurchase; a real Purchase keeps the state it was parsed
     * with.
     */
    boolean acknowledged;

    Purchase(String productId, String productType, String token, boolean acknowledged) {
        this.productId = productId;
        this.productType = productType;
        this.token = token;
        this.acknowledged = acknowledged;
    }

    /** The purchase state; the stand-in knows only completed purchases. */
    public int c() {
        return PURCHASED;
    }

    /** The purchase token. */
    public String d() {
        return token;
    }

    /** Whether the purchase was acknowledged. */
    public boolean f() {
        return acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }
}

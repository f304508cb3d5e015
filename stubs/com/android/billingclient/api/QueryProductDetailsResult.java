package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's QueryProductDetailsResult (com.android.billingclient.api).
 */
public final class QueryProductDetailsResult {

    private final List<ProductDetails> productDetails;

    QueryProductDetailsResult(List<ProductDetails> productDetails) {
        this.productDetails = productDetails;
    }

    /** The details of the products found. */
    public List<ProductDetails> a() {
        return productDetails;
    }
}

/*
 * Unlike the real client, which talks to the Google Play service, this stub keeps its products,
 * purchases and next flow outcome in static fields shared by every client.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import Y.AckParams;
import Y.BillingConnectionListener;
import Y.ProductDetailsListener;
import Y.PurchaseAckListener;
import Y.PurchaseListener;

/**
 * Stand-in for Play Billing's BillingClient (com.android.billingclient.api). There is no store: the
 * client connects, offers no products and never charges anyone. Only a test's own call to one of
 * the static *ForTest methods may offer a product, give the user a purchase or decide how a
 * billing flow ends. Every callback arrives later on the main thread.
 */
public final class BillingClient {

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final List<ProductDetails> offered = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static Integer nextFlowResult;
    private static String nextFlowProduct;
    private static int lastToken;

    private final PurchaseListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BillingClient(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real client uses it to reach the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchaseListener listener;

        public Builder setListener(PurchaseListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingConnectionListener connectionListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always OK here; the real client reports whether it could connect.
                connectionListener.onSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /** Finds the offered products whose id (Product.Builder.b) is requested. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsListener detailsListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            for (ProductDetails details : offered) {
                // Matches by id alone; the product type that the real query uses is dropped by
                // Product.Builder.c.
                if (details.productId.equals(product.productId)) {
                    found.add(details);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                        new QueryProductDetailsResult(found));
            }
        });
    }

    /** Hands back the user's purchases of the given product type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    public void acknowledgePurchase(AckParams params, final PurchaseAckListener ackListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.token.equals(params.getPurchaseToken())) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        final BillingResult result = new BillingResult(code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledged(result);
            }
        });
    }

    /**
     * There is no purchase screen: unless a test chose the outcome with setFlowResultForTest, the
     * flow ends as cancelled by the user. A product that is not offered cannot be bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first entry is read, and its offer token is ignored; the real library uses that
        // token to pick the subscription offer.
        ProductDetails details = params.productDetailsParams.get(0).productDetails;
        if (!offered.contains(details)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        final int code = nextFlowResult != null ? nextFlowResult : BillingResponseCode.USER_CANCELED;
        nextFlowResult = null;
        List<Purchase> bought = null;
        if (code == BillingResponseCode.OK) {
            // The purchase is for the id given to setFlowResultForTest, not for the launched
            // product, unlike a real purchase.
            Purchase purchase = new Purchase(nextFlowProduct, details.productType, String.valueOf(++lastToken), false);
            owned.add(purchase);
            bought = Collections.singletonList(purchase);
        }
        final List<Purchase> purchases = bought;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Test hook: the store offers a one-time product at this formatted price. */
    public static void offerProductForTest(String productId, String formattedPrice) {
        offered.add(new ProductDetails(productId, ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice), null));
    }

    /**
     * Test hook: the store offers a subscription with these offers, in order, each given as its
     * offer token followed by the formatted price of its only pricing phase.
     */
    public static void offerSubscriptionForTest(String productId, String... tokensAndPrices) {
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        for (int i = 0; i + 1 < tokensAndPrices.length; i += 2) {
            offers.add(new ProductDetails.SubscriptionOfferDetails(tokensAndPrices[i], new ProductDetails.PricingPhases(
                    Arrays.asList(new ProductDetails.PricingPhase(tokensAndPrices[i + 1])))));
        }
        offered.add(new ProductDetails(productId, ProductType.SUBS, null, offers));
    }

    /** Test hook: the user already owns this product (an acknowledged purchase). */
    public static void setPurchaseForTest(String productId, String productType) {
        owned.add(new Purchase(productId, productType, String.valueOf(++lastToken), true));
    }

    /**
     * Test hook: the next billing flow ends with this response code. With OK the store reports a
     * new, unacknowledged purchase of the given product id and keeps it.
     */
    public static void setFlowResultForTest(int responseCode, String productId) {
        nextFlowResult = responseCode;
        nextFlowProduct = productId;
    }

    /** Test hook: back to a store with no products and no purchases. */
    public static void resetForTest() {
        offered.clear();
        owned.clear();
        nextFlowResult = null;
    }
}

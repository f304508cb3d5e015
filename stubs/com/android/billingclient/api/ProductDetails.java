package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's ProductDetails (com.android.billingclient.api) and its offer types.
 * Only BillingClient's test hooks make them.
 */
public final class ProductDetails {

    /**
     * Only the id, type and offers are kept; the real class also has a name, title and
     * description.
     */
    final String productId;
    final String productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails oneTimeOffer,
                   List<SubscriptionOfferDetails> subscriptionOffers) {
        this.productId = productId;
        this.productType = productType;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = subscriptionOffers;
    }

    /** The one-time purchase offer (null for a subscription). */
    public OneTimePurchaseOfferDetails a() {
        return oneTimeOffer;
    }

    /** The subscription offers (null for a one-time product). */
    public List<SubscriptionOfferDetails> e() {
        return subscriptionOffers;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        /** The formatted price. */
        public String a() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        /** The offer token. */
        public String a() {
            return offerToken;
        }

        /** The offer's pricing phases. */
        public PricingPhases b() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        /** The phases in order. */
        public List<PricingPhase> a() {
            return phases;
        }
    }

    /**
     * Only the formatted price is kept; the real phase also has the amount in micros, the currency
     * code and the billing period.
     */
    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        /** The formatted price. */
        public String a() {
            return formattedPrice;
        }
    }
}

package Y;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseParams, under the name the app uses: the token
 * of the purchase to acknowledge.
 */
public final class AckParams {

    private final String purchaseToken;

    AckParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder token(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AckParams build() {
            return new AckParams(purchaseToken);
        }
    }
}

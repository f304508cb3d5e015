/*
 * Checks premium ownership through the Play Billing client. runWithClient sends two asynchronous
 * purchase queries, one for one-time products and one for subscriptions. Both answers go to one
 * shared listener, which scans the returned purchases and runs the callback when it finds a match.
 */
package G2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

import strings.StringDecoder;

/**
 * Billing helpers: which product a purchase is for, and whether the user already owns premium.
 */
public final class BillingUtils {

    private BillingUtils() {
    }

    /**
     * True when the purchase's product list holds productId exactly; a purchase that covers
     * several products matches any one of them.
     */
    public static boolean isProductPurchased(String productId, Purchase purchase) {
        return purchase.getProducts().contains(productId);
    }

    /**
     * Asks the connected client for the user's one-time and subscription purchases and runs
     * onOwned when a completed purchase of either premium product (the ids PremiumActivity checks)
     * is among them.
     */
    public static void runWithClient(BillingClient client, final Runnable onOwned) {
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // A result whose c() is nonzero is dropped without looking at its purchases.
                if (billingResult.c() != 0) {
                    return;
                }
                // The return after onOwned ends this scan, so one query runs the callback at most
                // once; the other query reports separately and can run it again.
                for (Purchase purchase : purchases) {
                    if (purchase.c() == 1
                            && (isProductPurchased(StringDecoder.decode(-4145848357053084912L), purchase)
                            || isProductPurchased(StringDecoder.decode(-4145848455837332720L), purchase))) {
                        onOwned.run();
                        return;
                    }
                }
            }
        };
        // The two answers may arrive in either order, each as its own listener call.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), listener);
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), listener);
    }
}

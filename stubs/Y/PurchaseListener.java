package Y;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchasesUpdatedListener, under the name the app uses: told how a
 * billing flow ended.
 */
public interface PurchaseListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

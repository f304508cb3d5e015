package Y;

import com.android.billingclient.api.BillingResult;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener, under the name the app uses.
 */
public interface PurchaseAckListener {

    void onAcknowledged(BillingResult billingResult);
}

package Y;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsResult;

/**
 * Stand-in for Play Billing's ProductDetailsResponseListener, under the name the app uses.
 */
public interface ProductDetailsListener {

    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}

/*
 * Drives PremiumActivity against a BillingClient whose offered products, owned purchases and
 * purchase-flow results are set through static test hooks and reset before and after each test.
 * open() inflates the layout, wires the views, shows the activity and calls initPurchase, then
 * idles the main looper so the product and purchase queries have answered before any check. The
 * purchase button follows those answers: no priced product leaves it disabled with
 * price_unavailable, a price enables it with buy_label text, and an owned or just bought premium
 * product disables it with already_premium. purchases() asks the same client for stored purchases
 * to check acknowledgement.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import co.caldeto.dialer.R;
import model.PlanType;
import res.LayoutRes;
import settings.AppSettings;
import strings.StringDecoder;
import util.AppHelper;

/**
 * The premium screen past its start, against the billing stand-in, which offers a product
 * or reports a purchase only through these tests' own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /** The product ids the screen queries (PA monthly, yearly) and the premium id it checks purchases for. */
    private static final String MONTHLY = StringDecoder.decode(-4145862564804900080L);
    private static final String YEARLY = StringDecoder.decode(-4145862689358951664L);
    private static final String PREMIUM = StringDecoder.decode(-4145848357053084912L);

    @Before
    public void setUp() {
        // Clears products, purchases and flow results a previous test left.
        BillingClient.resetForTest();
        startApp();
    }

    @After
    public void tearDown() {
        // Reset again so the next test class starts without these offers.
        BillingClient.resetForTest();
    }

    /** As at every screen's start: AppSettings.init keeps the app's context, then stops on hidden SQL. */
    private static void startApp() {
        try {
            AppSettings.init(RuntimeEnvironment.getApplication());
        } catch (RuntimeException stop) {
            // the settings table's hidden SQL
        }
    }

    private static void idle() {
        // Runs everything posted to the main looper, so billing callbacks have reached the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen built for this intent as its onCreate builds it past the start, and shown. */
    private static PremiumActivity open(Intent intent) {
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class, intent);
        PremiumActivity activity = controller.get();
        activity.setContentView(LayoutRes.PREMIUM);
        activity.initViews();
        controller.visible();
        // Called after initViews, since the query answers set the purchase button.
        activity.initPurchase();
        idle();
        return activity;
    }

    private static PremiumActivity open(PlanType plan) {
        Intent intent = new Intent();
        // the two extras PA reads the plan from
        intent.putExtra(StringDecoder.decode(-4145862831092872432L), plan.value());
        intent.putExtra(StringDecoder.decode(-4145862848272741616L), plan.value());
        return open(intent);
    }

    private static String text(PremiumActivity activity) {
        return activity.purchaseButton.getText().toString();
    }

    private static void buy(PremiumActivity activity) {
        // Idled after the click so the flow result has reached the screen before the checks.
        activity.purchaseButton.performClick();
        idle();
    }

    @Test
    public void upgradeFromTheMenuOpensTheScreenWhichShowsNoPriceWithoutProducts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // The upgrade menu item starts PremiumActivity for a result, with request code 784332.
        main.onMenuItemSelected(5643369, main);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(784332, started.requestCode);

        PremiumActivity activity = open(started.intent);
        // With no plan extras the screen defaults to MONTHLY.
        assertEquals(PlanType.MONTHLY, activity.plan);
        assertFalse(activity.purchaseButton.isEnabled());
        assertEquals(activity.getString(R.string.price_unavailable), text(activity));
        assertFalse(AppHelper.isPremium());

        // Back finishes with RESULT_OK even when nothing was bought.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPricedMonthlyOrYearlyProductEnablesTheBuyButton() {
        BillingClient.offerProductForTest(MONTHLY, "$1.99");
        // The yearly subscription carries two priced offers, so either plan has a price to show.
        BillingClient.offerSubscriptionForTest(YEARLY, "offer-1", "$9.99", "offer-2", "$12.99");
        for (PlanType plan : new PlanType[] {PlanType.MONTHLY, PlanType.YEARLY}) {
            PremiumActivity activity = open(plan);
            // The plan name is the assertion message, so a failure shows which plan broke.
            assertTrue(plan.name(), activity.purchaseButton.isEnabled());
            assertTrue(plan.name(), text(activity).startsWith(activity.getString(R.string.buy_label)));
        }
        // a subscription without offers has no price
        BillingClient.resetForTest();
        // The same yearly product with no offers, so no price can be read.
        BillingClient.offerSubscriptionForTest(YEARLY);
        PremiumActivity activity = open(PlanType.YEARLY);
        assertFalse(activity.purchaseButton.isEnabled());
        assertEquals(activity.getString(R.string.price_unavailable), text(activity));
        assertFalse(AppHelper.isPremium());
    }

    @Test
    public void aCompletedPurchaseIsAcknowledgedAndStored() {
        BillingClient.offerProductForTest(MONTHLY, "$1.99");
        PremiumActivity activity = open(PlanType.MONTHLY);
        // The next flow ends OK with a purchase of the premium id.
        BillingClient.setFlowResultForTest(BillingClient.BillingResponseCode.OK, PREMIUM);
        buy(activity);

        assertTrue(AppHelper.isPremium());
        assertFalse(activity.purchaseButton.isEnabled());
        assertEquals(activity.getString(R.string.already_premium), text(activity));
        assertEquals(activity.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        // The in-app purchases now hold the one bought, and its f() reports true.
        List<Purchase> purchases = purchases(BillingClient.ProductType.INAPP);
        assertEquals(1, purchases.size());
        assertTrue(purchases.get(0).f());
    }

    @Test
    public void aCancelledOrFailedPurchaseLeavesTheUserUnpaid() {
        BillingClient.offerProductForTest(MONTHLY, "$1.99");
        PremiumActivity activity = open(PlanType.MONTHLY);
        String price = text(activity);
        buy(activity); // the stand-in's flow ends as cancelled by the user
        // A cancel restores the button with its price and shows no toast.
        assertTrue(activity.purchaseButton.isEnabled());
        assertEquals(price, text(activity));
        assertNull(ShadowToast.getLatestToast());

        // An ITEM_UNAVAILABLE flow with no purchase counts as a failure: an error toast, no
        // premium and nothing stored.
        BillingClient.setFlowResultForTest(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, null);
        buy(activity);
        assertEquals(activity.getString(R.string.purchase_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AppHelper.isPremium());
        assertTrue(purchases(BillingClient.ProductType.INAPP).isEmpty());
    }

    @Test
    public void anOwnedProductShowsAlreadyPremium() {
        // owned before the screen opens: the offered price does not re-enable the button
        BillingClient.offerProductForTest(MONTHLY, "$1.99");
        BillingClient.setPurchaseForTest(PREMIUM, BillingClient.ProductType.INAPP);
        PremiumActivity activity = open(PlanType.MONTHLY);
        // The purchase query found the premium id already owned before any flow ran.
        assertTrue(activity.owned);
        assertFalse(activity.purchaseButton.isEnabled());
        assertEquals(activity.getString(R.string.already_premium), text(activity));

        // the store answers a purchase with "already owned"
        BillingClient.resetForTest();
        BillingClient.offerProductForTest(MONTHLY, "$1.99");
        activity = open(PlanType.MONTHLY);
        assertTrue(activity.purchaseButton.isEnabled());
        // An ITEM_ALREADY_OWNED answer counts as success: premium is set and the button shows
        // already_premium.
        BillingClient.setFlowResultForTest(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null);
        buy(activity);
        assertTrue(AppHelper.isPremium());
        assertEquals(activity.getString(R.string.already_premium), text(activity));
    }

    /** The user's purchases of this type, as the store reports them. */
    private static List<Purchase> purchases(String type) {
        // Filled by the query's listener; idle() runs posted work, so the listener has run by the
        // time the list is returned.
        final List<Purchase> found = new ArrayList<>();
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(type).build(), (result, list) -> found.addAll(list));
        idle();
        return found;
    }
}

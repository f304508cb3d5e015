/*
 * Sells a monthly or yearly subscription through Google Play Billing. initPurchase sizes the buy
 * button and disables it, then builds a BillingClient whose purchase listener acknowledges and
 * records matching purchases. It connects, queries product details for the chosen plan, shows the
 * price and enables the button. A click launches the billing flow with the productDetails stored
 * by that query. owned is set from the runWithClient callback and makes a later price result leave
 * the button disabled; every button change is posted to the UI thread.
 */
package co.caldeto.dialer.activity;

import util.AppHelper;
import util.AppUtils;
import G2.BillingUtils;

import res.DimenRes;
import res.Drawables;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import Y.AckParams;
import Y.BillingConnectionListener;
import Y.ProductDetailsListener;
import Y.PurchaseAckListener;
import Y.PurchaseListener;

import strings.StringDecoder;

import task.Task;

import model.PlanType;

import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import customview.ColoredButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PremiumActivity extends BaseActivity {
	
	BillingClient billingClient;
	ProductDetails productDetails;
	PlanType plan;
	ColoredButton purchaseButton;
	/**
	 * Checked by the price callback so that it does not re-enable the button once the
	 * already-premium label is shown.
	 */
	boolean owned;
	
	@Override
	void initViews() {
		
		purchaseButton = findViewById(IdRes.PURCHASE_BUTTON);
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before onBackOrAd so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		onBackOrAd();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateThemed(savedInstanceState, LayoutRes.PREMIUM, StringRes.TITLE_PREMIUM, Drawables.ACTIVITY_ICON);
		// onCreateThemed may already have finished the activity; billing setup is skipped in that
		// case.
		if (isFinishing()) return;
		initPurchase();
	}
	
	/** Shows the plan's price or state and wires the buy button (the screen's work after its start). */
	void initPurchase() {
		// Without the extra, the plan defaults to MONTHLY. A plan other than MONTHLY or YEARLY
		// reaches the throwing branches below.
		plan = (PlanType) AppUtils.findByValue(PlanType.values(), getIntent().getStringExtra(StringDecoder.decode(-4145862831092872432L)) != null
				? getIntent().getStringExtra(StringDecoder.decode(-4145862848272741616L)) : PlanType.MONTHLY.value());
		String priceSuffix = StringDecoder.decode(-4145862865452610800L);
		String priceText = String.format(StringDecoder.decode(-4145862908402283760L), priceSuffix);
		String buttonText = getString(StringRes.BUY_LABEL) + StringDecoder.decode(-4145862921287185648L) + priceText;
		// Size the button for the longest label before showing the loading text
		purchaseButton.setText(buttonText);
		purchaseButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		purchaseButton.setWidth(purchaseButton.getMeasuredWidth() + getResources().getDimensionPixelSize(DimenRes.BUTTON_PADDING) * 2);
		purchaseButton.setHeight(purchaseButton.getMeasuredHeight() + getResources().getDimensionPixelSize(DimenRes.BUTTON_PADDING) * 2);
		// The button stays disabled until a price is shown, so a click never runs without
		// productDetails.
		purchaseButton.setEnabled(false);
		purchaseButton.setText(StringRes.LOADING);
		
		billingClient = BillingClient.newBuilder(this)
				.setListener(new PurchaseListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult,
							List purchases) {
						PremiumActivity.this.purchaseButton.post(new Runnable() {

							@Override
							public void run() {
								// On success with a purchase list, the first purchase whose c() is
								// 1 and that matches either product string is accepted. A success
								// with no match returns without any message.
								if (billingResult.c() == 0
										&& purchases != null) {
									for (Purchase purchase : (List<Purchase>) purchases) {
										if (purchase.c() == 1
												&& (BillingUtils.isProductPurchased(StringDecoder.decode(-4145848357053084912L), purchase)
														|| BillingUtils.isProductPurchased(StringDecoder.decode(-4145848455837332720L), purchase))) {
											// Only a purchase whose f() is false is acknowledged,
											// and the acknowledge callback does nothing with its
											// result.
											if (!purchase.f()) {
												AckParams acknowledgePurchaseParams = AckParams
														.builder()
														.token(purchase.d()).build();
												PremiumActivity.this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new PurchaseAckListener() {

													@Override
													public void onAcknowledged(BillingResult billingResult) {
														
													}
												});
												// Acknowledge purchase and grant the item to the user.
											}
											// The preference flag is written on every match,
											// whether the purchase is acknowledged now or was
											// acknowledged before.
											AppHelper.getPreferences().edit()
										    	.putBoolean(StringDecoder.decode(-4145848576096417008L), true).apply();
											purchaseButton.setEnabled(false);
											purchaseButton.setText(StringRes.ALREADY_PREMIUM);
											BaseActivity.showMessage(StringRes.PURCHASE_SUCCESS);
											return;
										}
									}
									return;
								}
								if (billingResult.c() == 1) {
									return; // user cancelled
								}
								// Code 7 is handled like a fresh purchase: the flag is stored, the
								// button locked and the success message shown.
								if (billingResult.c() == 7) {
									
									// the item is already owned
									AppHelper.getPreferences().edit()
								    	.putBoolean(StringDecoder.decode(-4145848593276286192L), true).apply();
									purchaseButton.setEnabled(false);
									purchaseButton.setText(StringRes.ALREADY_PREMIUM);
									BaseActivity.showMessage(StringRes.PURCHASE_SUCCESS);
									return;
								}
								// Every other code ends in an error toast.
								BaseActivity.showToast(StringRes.PURCHASE_ERROR);
							}
						});
					}
				})
				.enablePendingPurchases(PendingPurchasesParams.newBuilder()
                    .b()  
                .build())
				.build();
		
		billingClient.startConnection(new BillingConnectionListener() {

			@Override
			public void onSetupFinished(BillingResult b) {
				// Its runnable sets owned and shows the already-premium label, whatever the setup
				// result below is.
				BillingUtils.runWithClient(billingClient, new Runnable() {
					
					@Override
					public void run() {
						PremiumActivity.this.purchaseButton.post(new Runnable() {
							
							@Override
							public void run() {
								owned = true;
								purchaseButton.setEnabled(false);
								purchaseButton.setText(StringRes.ALREADY_PREMIUM);
							}
						});
					}
				});
				// Only a setup result of 0 queries the product; anything else shows the price as
				// unavailable.
				if (b.c() == 0) {
					List<QueryProductDetailsParams.Product> products = new ArrayList<>();
					QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
					
					// Each plan sets its own pair of strings on the product builder. Any other
					// plan, including null, throws.
					if(PlanType.MONTHLY.equals(plan)) {
						product.b(StringDecoder.decode(-4145862564804900080L));
						product.c(StringDecoder.decode(-4145862663589147888L));
					} else if(PlanType.YEARLY.equals(plan)) {
						product.b(StringDecoder.decode(-4145862689358951664L));
						product.c(StringDecoder.decode(-4145862809618035952L));
					} else {
						throw new RuntimeException();
					}
					products.add(product.build());
					QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
							.setProductList(products)
							.build();
					billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsListener() {
						@Override
						public void onProductDetailsResponse(BillingResult b, QueryProductDetailsResult details) {
							List productDetailsList = details.a();
							// An empty result leaves no price to show, so the button stays
							// disabled.
							if(productDetailsList.isEmpty()) {
								showPriceUnavailable();
								return;
							}
							// Stored for the click handler; only the first product is used.
							productDetails = (ProductDetails) productDetailsList.get(0);

							String priceText;
							// Monthly formats productDetails.a().a() with one argument. Yearly
							// takes the first pricing phase of the first offer and adds the
							// PRICE_SUFFIX string.
							if(PlanType.MONTHLY.equals(plan)) {
								String price = productDetails
										.a().a();
								priceText = String.format(StringDecoder.decode(-4145855692857226480L), price);
							} else if(PlanType.YEARLY.equals(plan)) {
								List planOffers = productDetails
										.e();
								
								if(planOffers == null || planOffers.isEmpty()) {
									showPriceUnavailable();
									return;
								}
								String price = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) planOffers.get(0))
										.b().a().get(0)).a();
								priceText = String.format(StringDecoder.decode(-4145855705742128368L), price, getString(StringRes.PRICE_SUFFIX));
							} else {
								throw new RuntimeException();
							}
							
							purchaseButton.post(new Runnable() {
								
								@Override
								public void run() {
									// owned may have been set while the query ran; in that case
									// the already-premium label is kept.
									if (owned) return;
									String buttonText = getString(StringRes.BUY_LABEL) + StringDecoder.decode(-4145863419503391984L) + priceText;
									purchaseButton.setEnabled(true);
							    	purchaseButton.setText(buttonText);
								}
							});
						}
					});
					
				} else {
					showPriceUnavailable();
				}
			}

			@Override
			public void onServiceDisconnected() {
				showPriceUnavailable();
			}
			
			// Shared by the failed-setup, empty-result and disconnect paths. It always leaves the
			// button disabled.
			void showPriceUnavailable() {
				purchaseButton.post(new Runnable() {
					
					@Override
					public void run() {
						purchaseButton.setEnabled(false);
				    	purchaseButton.setText(StringRes.PRICE_UNAVAILABLE);
					}
				});
			}
		});

		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				BaseActivity.runTask(new Task() {
					
					@Override
					public void run() {
						BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder();
						productParams.setProductDetails(productDetails);
						
						// Yearly also needs the token from the first offer in e(); monthly passes
						// only productDetails.
						if(PlanType.YEARLY.equals(plan)) {
							productParams.setOfferToken(
									((ProductDetails.SubscriptionOfferDetails) productDetails.e()
									.get(0)).a()
									);
						}

						BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
								.setProductDetailsParamsList(Arrays.asList(productParams.build()))
								.build();

						// The returned result's c() is read but not acted on; outcomes arrive
						// through the purchase listener.
						billingClient.launchBillingFlow(PremiumActivity.this, billingFlowParams).c();
					}
				});
			}
		});
	}
}

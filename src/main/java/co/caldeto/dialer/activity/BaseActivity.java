/*
 * Base screen for the dialer's activities: it applies the saved theme mode, colour theme and
 * typeface to each screen, routes start-up through splash and permission screens, and runs the ad
 * flow. onCreate (or onCreateThemed) sets the theme and may redirect to a splash or the
 * permissions screen. It then stores preferences and a main-thread handler and calls
 * requestConsent, which leads to initAds, scheduleAdCheck and showAdsForScreen, where the concrete
 * subclass type picks banner, native or interstitial placement. Native ads are cached in
 * AppSettings across screens and shared with the full-screen native path in onBackOrAd, while
 * banner entries come from a queue that AppHelper refills. Static flags record consent and ad
 * start-up for the whole process, and instance flags such as resumed, bannerShown and lastAdTime
 * gate banner refreshes.
 */
package co.caldeto.dialer.activity;

import co.caldeto.dialer.R;
import util.AnalyticsHelper;
import util.AppHelper;
import util.AppUtils;
import util.TextFieldBackground;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import privacy.PrivacyHelper;

import actionmenu.ActionItem;
import actionmenu.ActionMenu;

import adapter.AdViewHolder;

import task.Task;
import callback.ValueCallback;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.kyleduo.switchbutton.SwitchButton;

import customview.ColoredButton;

import data.AdEntry;
import data.AdRecord;
import settings.AppSettings;

import app.error.CodeException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import logging.AppLog;
import logging.AppLogFactory;

import model.AdConfig;
import model.AdProvider;
import model.AdSlot;
import model.ColorTheme;
import model.ListConfig;
import model.PlanType;
import model.ThemeMode;

import storage.DocumentHelper;

import strings.StringDecoder;

import dialog.PopupMenuHelper;

import G2.AdCache;

/**
 * Subclasses supply initViews and are picked out with instanceof checks in showAdsForScreen,
 * showNativeAd and elsewhere, so adding a screen type means deciding which of those lists it
 * joins.
 */
public abstract class BaseActivity extends ThemedActivity {
    /**
     * Static, so the static helpers such as applyViewTheme and runInBackground can log through it
     * as well as every instance.
     */
    static AppLog logger = AppLogFactory.getLogger(StringDecoder.decode(-4145855409389384944L));
    /**
     * Captured from the decor view right after super.onCreate; below API level R,
     * setStatusBarTheme restores this value for dark colour themes, which undoes the
     * light-status-bar bit.
     */
    int systemUiVisibility;


    /**
     * Read once when the instance is created; onPostCreate reads AppSettings.getTypeface() again
     * rather than using this field.
     */
    Typeface typeface = AppSettings.getTypeface();
    /**
     * Last keyboard state seen by the insets listener in setupKeyboardListener; only a change
     * between open and closed acts, so repeated inset callbacks in the same state do nothing.
     */
    boolean keyboardVisible = false;
    /**
     * Set only when the listener itself hid a visible ad container, so closing the keyboard
     * restores the container just in that case.
     */
    boolean adHiddenByKeyboard = false;
    /**
     * Menu opened with the hardware menu key; showMenu reuses it on later presses, and
     * onBackPressed and onConfigurationChanged dismiss or re-show it.
     */
    ActionMenu popupMenu;
    /**
     * Static and set only on a successful consent info update, so later screens skip the request;
     * a failed update leaves it false and the next screen asks again.
     */
    private static boolean consentUpdated = false;
    /**
     * Static; set by showAdsForScreen and read by isAdsInitialized and by the consent callback,
     * which skips initAds once any screen has reached its ad check.
     */
    private static boolean adsInitialized = false;
    /**
     * Static key counter for AdCache; it starts at 0 and post-increments for each native
     * interstitial, giving ids 0, 1, 2 and so on within the process.
     */
    private static int nextAdId;
    /**
     * Default shared preferences, assigned in onCreate and onCreateThemed before requestConsent,
     * so the ad check that follows can read it.
     */
    SharedPreferences preferences;
    /**
     * Popup of backup actions, rebuilt each time showBackupMenu runs.
     */
    PopupMenuHelper backupMenu;
    /**
     * Host view for banner and native ads. showBannerAd and scheduleBannerRefresh require it to be
     * set, while showNativeAd, the keyboard listener and onConfigurationChanged check it for null
     * first.
     */
    ViewGroup adContainer;
    /**
     * Created on the main thread during onCreate, so runWithProgress and onActivityResult post
     * their toasts back to the UI thread through it.
     */
    private Handler handler;
    /**
     * Title and header icon resources given to onCreateThemed, kept for the screen's lifetime.
     */
    private Integer titleResId;
    private Integer iconResId;
    /**
     * Result of showSplashIfNeeded in onCreate, which, unlike onCreateThemed, does not finish the
     * screen when a splash starts.
     */
    boolean startupAdShown;

    /**
     * Theme mode resolved from the saved settings before super.onCreate, so setTheme can use its
     * style.
     */
    ThemeMode currentTheme;
    /**
     * Set only by a successful load in loadInterstitial and cleared when showing fails; onBackOrAd
     * shows it when present.
     */
    InterstitialAd interstitialAd;
    /**
     * True once a banner or native ad has filled adContainer. showNativeAd does nothing while it
     * is set, and onConfigurationChanged shows the container again in portrait only when it is
     * true.
     */
    boolean bannerShown;
    /**
     * Set by the first showBannerAd call. onResume forces a banner only on screens where this has
     * happened, and the keyboard listener is attached only on that first call.
     */
    boolean bannerInitialized;
    /**
     * Tracks onResume and onPause; showBannerAd returns early while it is false.
     */
    boolean resumed;
    /**
     * Time in milliseconds of the last banner actually shown. It starts at 0, so the first banner
     * always passes the refresh-interval check.
     */
    long lastAdTime;
    /**
     * Per-instance guard, so initAds starts the SDKs once per screen even when requestConsent
     * reaches it from several paths.
     */
    boolean adsStarted;
    /**
     * Shared by the AdMob and Max native loaders; each failure adds one, and the alternation
     * between them stops when it reaches 4.
     */
    int nativeLoadFailures;


    /**
     * Decides whether and when initAds runs. With ads disabled nothing happens. PrivacyHelper's
     * consent screen is shown except on the alternate-store build. A stored long below 9 sends the
     * flow straight to initAds without the consent SDK. Otherwise the UMP consent info is updated
     * once per process, and initAds can be reached from the update's success, from the form's
     * dismissal, or from the canRequestAds check at the end.
     */
    private void requestConsent() {
        if (!AppHelper.isAdsEnabled()) {
            return;
        }

        if (!AppUtils.isAltStoreBuild()) {
            PrivacyHelper.showConsentScreen(this);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: on a fresh install the value is absent and reads as 0, and 0 < 9, so the
        // consent flow below is skipped.
        if (prefs.getLong(StringDecoder.decode(-4145854344237495536L), 0L) < 9) {
            initAds();
            return;
        }


        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);

        if (!consentUpdated) {
            consentInformation.requestConsentInfoUpdate(this,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // Set before the form is shown, so a screen opened while the form is
                            // up does not request another update.
                            consentUpdated = true;
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                    BaseActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Any FormError is ignored here; whether ads start
                                            // depends only on canRequestAds.
                                            initAdsIfAllowed();
                                        }
                                    });
                            // Also called straight after asking for the form, which covers the
                            // case where ads may already be requested without waiting for the
                            // form.
                            initAdsIfAllowed();
                        }

                        // Checks the static adsInitialized, so this does not start ads again once
                        // a screen has reached showAdsForScreen; initAds's own adsStarted guard
                        // covers repeat calls on the same screen.
                        void initAdsIfAllowed() {
                            if (consentInformation.canRequestAds()) {
                                if (!adsInitialized) {
                                    initAds();
                                }
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        // A failed update leaves consentUpdated false, so the next screen retries;
                        // this screen can still start ads through the check below.
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                        }
                    });
        }

        // Runs right after the update is requested, without waiting for it, and uses whatever
        // consent status is already stored.
        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    /**
     * Called from scheduleAdCheck once the SDK has started. It marks ads as initialized for the
     * process and picks placements by concrete screen type: native ads and list refreshes or a
     * refreshing banner on MainActivity, optional native and banner on the selection screens, a
     * preloaded interstitial on call, blocklist and settings screens, an optional banner on the
     * chooser screens, and a list refresh on DialActivity. Screens in none of these lists get no
     * placement here.
     */
    private void showAdsForScreen() {
        adsInitialized = true;
        if (this instanceof MainActivity) {
            MainActivity main = (MainActivity) this;
            showAdIfAvailable();
            // With this flag set (default false), MainActivity refreshes its recents and groups
            // lists through AppHelper.runOnList instead of showing a banner. The groups refresh
            // checks groupsList for null before calling it.
            if (preferences.getBoolean(StringDecoder.decode(-4145854760849323248L), false)) {
                if (main.recentsList != null) {
                    AppHelper.runOnList(ListConfig.RECENTS, new Runnable() {
                        @Override
                        public void run() {
                            main.recentsList.refresh();
                        }
                    }, main.dialpadButton);
                    AppHelper.runOnList(ListConfig.CONTACTS, new Runnable() {
                        @Override
                        public void run() {
                            if (main.groupsList != null) {
                                main.groupsList.refresh();
                            }
                        }
                    }, main.dialpadButton);
                }
            } else if (preferences.getBoolean(StringDecoder.decode(-4145854778029192432L), true)) {
                // Reached only when the previous flag is false. This flag defaults to true, so by
                // default MainActivity shows a banner and starts the repeating refresh from
                // scheduleBannerRefresh.
                AppHelper.runOnList(ListConfig.BANNER, new Runnable() {
                    @Override
                    public void run() {
                        showBannerAd();
                        scheduleBannerRefresh();
                    }
                }, adContainer);
            }
        } else if (this instanceof BlockedCallDatesActivity
                || this instanceof CallLogSelectionActivity
                || this instanceof ContactSelectionActivity) {
            // On the selection screens a native ad and a banner are decided separately, so both
            // can be requested.
            if (preferences.getBoolean(StringDecoder.decode(-4145854799504028912L), false)) {
                showAdIfAvailable();
            }
            // The banner is skipped when this flag is set. Otherwise either of the next two flags
            // enables it, and the second defaults to true, so a banner shows unless stored values
            // turn it off.
            if (!preferences.getBoolean(StringDecoder.decode(-4145854825273832688L), false)) {
                if (preferences.getBoolean(StringDecoder.decode(-4145854851043636464L), false)
                        || preferences.getBoolean(StringDecoder.decode(-4145854868223505648L), true)) {
                    AppHelper.runOnList(ListConfig.BANNER, new Runnable() {
                        @Override
                        public void run() {
                            showBannerAd();
                        }
                    }, adContainer);
                }
            }
        } else if (this instanceof CallActivity
                || this instanceof CallLogsForPhoneNumberActivity
                || this instanceof BlocklistActivity
                || this instanceof SettingsActivity) {
            // These screens only preload an interstitial here; onBackOrAd shows the stored ad
            // later.
            loadInterstitial();
        } else if (this instanceof AnswerCallMethodActivity
                || this instanceof ChooseContactActivity
                || this instanceof FontActivity
                || this instanceof ListEntryActivity
                || this instanceof MoreOptionsActivity
                || this instanceof ColorChooserActivity
                || this instanceof TextColorActivity) {
            // A banner appears only when the first flag is false and the second is true. Both
            // default to false, so these screens show no banner unless the settings say so.
            if (!preferences.getBoolean(StringDecoder.decode(-4145854889698342128L), false)) {
                if (preferences.getBoolean(StringDecoder.decode(-4145854915468145904L), false)) {
                    AppHelper.runOnList(ListConfig.BANNER, new Runnable() {
                        @Override
                        public void run() {
                            showBannerAd();
                        }
                    }, adContainer);
                }
            }
        } else if (this instanceof DialActivity) {
            DialActivity dial = (DialActivity) this;
            // DialActivity gets no ad here. With the flag set it refreshes its contact adapter
            // through AppHelper.runOnList and skips a null adapter.
            if (preferences.getBoolean(StringDecoder.decode(-4145854932648015088L), false)) {
                AppHelper.runOnList(ListConfig.RECENTS, new Runnable() {
                    @Override
                    public void run() {
                        if (dial.contactAdapter != null) {
                            dial.contactAdapter.refresh();
                        }
                    }
                }, dial.callButton);
            }
        }
    }


    /**
     * Returns true and hands off to PermissionsScreenActivity when any permission from
     * AppSettings.getRequiredPermissions is not granted; an empty list returns false. The loop
     * checks every entry rather than stopping at the first missing one, but the result is the
     * same.
     */
    private boolean needsPermissions() {
        PreferenceManager.getDefaultSharedPreferences(this);

        boolean requirePermissions = false;
        List<String> permissions = AppSettings.getRequiredPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requirePermissions = true;
            }
        }


        if (requirePermissions) {
            openPermissions();
            return true;
        }
        return false;
    }

    private void showBannerAd() {
        showBannerAd(false);
    }

    /**
     * Shows the next queued banner entry in adContainer. force skips the BANNER_REFRESH_MS
     * interval check but not the resumed check. Example with a 30,000 ms interval: a non-forced
     * call 10,000 ms after the last banner returns early, while onResume's forced call shows a new
     * one anyway.
     */
    private void showBannerAd(boolean force) {
        // Fixed banner height of 67 dp converted to pixels; at 420 dpi that is 67 × 2.625 =
        // 175.875, truncated to 175 px by the int cast.
        int height = (int) AppUtils.dpToPx(67, this);
        adContainer.getLayoutParams().height = height;

        // The keyboard listener is attached only on the first call, so repeated refreshes do not
        // replace it.
        if (!this.bannerInitialized) {
            setupKeyboardListener();
        }
        this.bannerShown = true;
        this.bannerInitialized = true;

        // Pruning happens before the early return, so stale entries are dropped even when no
        // banner is shown this time.
        Queue<AdEntry> queue = AppSettings.getAdQueues().get(ListConfig.BANNER);
        AppHelper.pruneQueue(queue, this);

        // lastAdTime starts at 0, so on the first call the elapsed time is huge and only resumed
        // can stop it.
        if (!resumed || (System.currentTimeMillis() - lastAdTime < AdConfig.BANNER_REFRESH_MS && !force)) {
            return;
        }


        // An empty queue hands a retry of this same call, with the same force flag, to
        // AppHelper.runOnList for the BANNER list. lastAdTime is left unchanged, so the interval
        // does not block the retry.
        AdEntry entry = queue.poll();
        if (entry == null) {
            AppHelper.runOnList(ListConfig.BANNER, new Runnable() {
                @Override
                public void run() {
                    showBannerAd(force);
                }
            }, adContainer);
            return;

        }

        lastAdTime = System.currentTimeMillis(); // only update timestamp if we're showing an ad

        // In landscape the container keeps its current visibility; onConfigurationChanged hides it
        // there.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            adContainer.setVisibility(View.VISIBLE);
        }

        // The previous banner is removed first, so the container holds one ad view at a time.
        adContainer.removeAllViews();

        // A Max entry brings its own rendered view; AdMob and click-factory entries inflate the
        // BANNER layout and are bound through AdViewHolder below.
        View actualAd = (entry.maxAd != null)
                ? entry.view
                : getLayoutInflater().inflate(ListConfig.BANNER.getLayoutRes(), null);

        adContainer.addView(actualAd,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        AdViewHolder holder = new AdViewHolder(adContainer);

        // Binding order is nativeAd, then maxAd, then clickFactory; an entry with none of them
        // leaves the inflated layout unbound. AdMob entries get a 16 dp start margin on the icon.
        if (entry.nativeAd != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
            params.setMarginStart((int) AppUtils.dpToPx(16, this));
            AppUtils.bindNativeHolder(entry.nativeAd, holder);
        } else if (entry.maxAd != null) {
            AppUtils.bindMaxHolder(entry.maxAd, holder);
        } else if (entry.clickFactory != null) {
            AppUtils.bindClickHolder(entry.clickFactory, holder);
        }

        // Refills once fewer than 4 entries remain. Example: polling one of 4 entries leaves 3, so
        // a refill starts.
        if (AppSettings.getAdQueues().get(ListConfig.BANNER).size() < 4) {
            AppHelper.fillQueue(ListConfig.BANNER, adContainer);
        }
    }


    /**
     * Opens the store listing for the build flavour. For eligible users more than 27 hours after
     * first launch (27 × 3,600,000 = 97,200,000 ms) it first stores a boolean, the current time
     * and a zeroed long. Any exception, including a failed activity start, ends in the
     * unknown_error toast.
     */
    static void rateApp(final Activity activity) {
        try {
            if (AppUtils.isRateEligible()) {
                if (System.currentTimeMillis() - AppSettings.getFirstLaunchTime() > 27 * 60 * 60 * 1000) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    prefs.edit().putBoolean(StringDecoder.decode(-4145853755826975984L), true).apply();
                    prefs.edit().putLong(StringDecoder.decode(-4145853781596779760L), System.currentTimeMillis()).apply();
                    prefs.edit().putLong(StringDecoder.decode(-4145853811661550832L), 0).apply();
                }
            }

            String packageName = activity.getPackageName();
            String storeUrl;
            if (AppUtils.isAltStoreBuild()) {
                storeUrl = String.format(StringDecoder.decode(-4145853841726321904L), packageName);
            } else if (AppUtils.isOtherStoreBuild()) {
                storeUrl = String.format(StringDecoder.decode(-4145853949100504304L), packageName);
            } else if (AppUtils.isMainStoreBuild()) {
                storeUrl = String.format(StringDecoder.decode(-4145854129489130736L), packageName);
            } else {
                storeUrl = null;
            }

            Intent intent = new Intent(StringDecoder.decode(-4145854228273378544L), Uri.parse(storeUrl));
            activity.startActivity(intent);

        } catch (Exception e) {
            showToast(R.string.unknown_error);
        }
    }

    /**
     * Builds share text containing a URL formatted from the package name and opens a chooser
     * titled recommend_app. Locale.ENGLISH keeps the formatting independent of the device locale.
     */
    static void shareApp(Activity activity) {
        String title = activity.getString(R.string.recommend);
        String url = String.format(Locale.ENGLISH, StringDecoder.decode(-4145852978437895408L), activity.getPackageName());
        String content = activity.getString(R.string.share_content, url);


        Intent sendIntent = new Intent(StringDecoder.decode(-4145853300560442608L));
        sendIntent.setType(StringDecoder.decode(-4145853416524559600L));
        sendIntent.putExtra(StringDecoder.decode(-4145853463769199856L), title);
        sendIntent.putExtra(StringDecoder.decode(-4145853588323251440L), content);
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.recommend_app)));
    }

    /**
     * Offers two actions: the item labelled more_apps opens the folder picker and the one labelled
     * restore_settings opens the file picker. LinkedHashMap keeps them in insertion order. The
     * callback receives the chosen title and compares it against the same localized strings, so
     * the two titles must stay distinct. The popup is anchored on adContainer.
     */
    private void showBackupMenu() {
        Map<String, Drawable> items = new LinkedHashMap<String, Drawable>();
        items.put(getString(R.string.more_apps), getResources().getDrawable(R.drawable.ic_more_apps));

        items.put(getString(R.string.restore_settings),
                getResources().getDrawable(R.drawable.ic_menu_restore));


        ValueCallback valueCallback = new ValueCallback() {
            @Override
            public void onValue(Object value) {
                handleSelection((String) value);
            }

            void handleSelection(String itemTitle) {
                if (itemTitle.equals(getString(R.string.more_apps))) {
                    pickBackupFolder();
                }
                if (itemTitle.equals(getString(R.string.restore_settings))) {
                    sendBackupFile();
                }
            }
        };

        backupMenu = new PopupMenuHelper(adContainer, items, valueCallback, true);
        backupMenu.show();
    }



    public static void showToast(int resId) {
        AppUtils.showToast(resId);
    }


    static void openMoreApps(Activity activity) {
        Intent intent = new Intent(activity, MoreAppsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * For eligible users more than 81 hours after first launch (81 × 3,600,000 = 291,600,000 ms,
     * still within int range) it stores the current time. It then opens PremiumActivity with
     * PlanType.MONTHLY's value as an extra, under request code 784332.
     */
    public static void openPremium(Activity activity) {
        if (AppUtils.isRateEligible()) {
            if (System.currentTimeMillis() - AppSettings.getFirstLaunchTime() > 81 * 60 * 60 * 1000) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putLong(StringDecoder.decode(-4145853699992401136L), System.currentTimeMillis()).apply();
            }
        }

        Intent intent = new Intent(activity, PremiumActivity.class);
        intent.putExtra(StringDecoder.decode(-4145853738647106800L), PlanType.MONTHLY.value());
        activity.startActivityForResult(intent, 784332);
    }


    public static void showMessage(int resId) {
        AppUtils.showMessage(resId);
    }


    public static void runTask(Task task) {
        AppUtils.runTask(task);
    }


    /**
     * Reflects the static flag set in showAdsForScreen, that is, whether any screen in this
     * process has reached its ad check.
     */
    public static boolean isAdsInitialized() {
        return adsInitialized;
    }


    /**
     * Tints the views directly inside R.id.header; applyColorToViews ignores a missing header.
     */
    private void applyTextColor(final int color) {
        applyColorToViews(color, findViewById(R.id.header));
    }
    /**
     * Walks the tree depth first, setting the font on each TextView (EditText is one) and
     * recursing into child ViewGroups; other views are left alone.
     */
    public static void applyTypeface(ViewGroup parent, Typeface font) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTypeface(font);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child, font);
            }
        }
    }
    /**
     * Walks the tree and themes controls by type, with the first matching branch winning. Switches
     * and seek bars take the theme colour (seek bars use darker_text on light themes), spinners
     * get a state background in classic or modern mode, ColoredButton backgrounds are recoloured
     * in classic mode, other buttons take a text colour list, and edit texts get the theme
     * treatment. The try wraps the whole loop, so a failing child stops the rest of that level,
     * while each nested call has its own try.
     */
    public static void applyViewTheme(ViewGroup rootView, ColorTheme theme) {
        if (rootView == null) {
            return;
        }
        try {
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View child = rootView.getChildAt(i);

                if (child instanceof SwitchButton) {
                    ((SwitchButton) child).setTintColor(theme.getColor());
                } else if (child instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) child;
                    int color = theme.getColor();
                    if (AppSettings.lightThemes().contains(theme)) {
                        color = ContextCompat.getColor(child.getContext(), R.color.darker_text);
                    }
                    AppUtils.tintSeekBar(seekBar, color);
                } else if (child instanceof Spinner) {
                    Spinner spinner = (Spinner) child;
                    // Background that tints the spinner with the theme color while pressed or focused
                    class SpinnerBackground extends StateListDrawable {
                        public SpinnerBackground(Context context) {
                            int disabledRes;
                            int pressedRes;
                            int defaultRes;
                            // The zero resource ids in the last branch are not reached from this
                            // method, because the background is built only in classic or modern
                            // mode.
                            if (ThemeMode.CLASSIC.value().equals(AppSettings.getSettings().themeMode)) {
                                disabledRes = R.drawable.spinner_disabled_classic;
                                pressedRes = R.drawable.spinner_pressed_classic;
                                defaultRes = R.drawable.spinner_default_classic;
                            } else if (ThemeMode.MODERN.value().equals(AppSettings.getSettings().themeMode)) {
                                disabledRes = R.drawable.spinner_disabled_modern;
                                pressedRes = R.drawable.spinner_pressed_modern;
                                defaultRes = R.drawable.spinner_default_modern;
                            } else {
                                disabledRes = 0;
                                pressedRes = 0;
                                defaultRes = 0;
                            }
                            // StateListDrawable uses the first state set that matches, so the
                            // order matters: disabled first, then pressed, then focused without
                            // press (same art as pressed), then the plain enabled look.
                            addState(new int[]{-android.R.attr.state_enabled},
                                    context.getResources().getDrawable(disabledRes));
                            addState(new int[]{android.R.attr.state_pressed},
                                    context.getResources().getDrawable(pressedRes));
                            addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed},
                                    context.getResources().getDrawable(pressedRes));
                            addState(new int[]{android.R.attr.state_enabled},
                                    context.getResources().getDrawable(defaultRes));
                        }

                        /**
                         * Linear scan for one attribute in the state array; a null array counts as
                         * not containing it.
                         */
                        private boolean hasState(int[] stateSet, int state) {
                            if (stateSet == null)
                                return false;

                            for (int i = 0; i < stateSet.length; i++)
                                if (stateSet[i] == state)
                                    return true;

                            return false;
                        }

                        @Override
                        protected boolean onStateChange(int[] stateSet) {
                            // Pressed or focused states get the theme colour laid over the art
                            // with SRC_ATOP, and other states clear the filter and redraw. The
                            // super call still selects the drawable for the new state.
                            if (hasState(stateSet, android.R.attr.state_pressed)
                                    || hasState(stateSet, android.R.attr.state_focused)) {
                                int color = theme.getColor();
                                setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            } else {
                                clearColorFilter();
                                invalidateSelf();
                            }

                            return super.onStateChange(stateSet);
                        }
                    }
                    // Only the classic and modern modes have spinner art.
                    if (ThemeMode.CLASSIC.value().equals(AppSettings.getSettings().themeMode)
                            || ThemeMode.MODERN.value().equals(AppSettings.getSettings().themeMode)) {
                        spinner.setBackgroundDrawable(new SpinnerBackground(spinner.getContext()));
                    }
                } else if (child instanceof ColoredButton) {
                    // In classic mode the button's state list holds gradients. The one at index 0
                    // gets a less saturated, brighter shade (saturation × 0.70, value × 1.2, e.g.
                    // S 0.50 becomes 0.35 and V 0.60 becomes 0.72), and the one at index 2 gets
                    // the theme colour. Other modes change nothing.
                    ColoredButton coloredBtn = (ColoredButton) child;
                    if (ThemeMode.CLASSIC.equals(AppSettings.getThemeMode())) {
                        StateListDrawable states = (StateListDrawable) coloredBtn.getBackground();

                        GradientDrawable gradient = (GradientDrawable) AppHelper.getStateDrawable(states, 0);
                        float[] hsv = AppUtils.toHsv(theme.getColor());
                        hsv[1] *= .70f;
                        hsv[2] *= 1.2f;
                        int lessDarkColor = Color.HSVToColor(hsv);
                        gradient.setColor(lessDarkColor);

                        gradient = (GradientDrawable) AppHelper.getStateDrawable(states, 2);
                        hsv = AppUtils.toHsv(theme.getColor());
                        int themeColor = Color.HSVToColor(hsv);
                        gradient.setColor(themeColor);
                    }
                } else if (child instanceof Button) {
                    Button button = (Button) child;
                    button.setTextColor(AppHelper.textColorList(theme, rootView.getContext()));
                } else if (child instanceof EditText) {
                    EditText editText = (EditText) child;
                    // In classic mode a state-list background is replaced with TextFieldBackground
                    // before the shared edit-text theming runs.
                    if (ThemeMode.CLASSIC.value().equals(AppSettings.getSettings().themeMode)) {
                        if (editText.getBackground() instanceof StateListDrawable) {
                            editText.setBackgroundDrawable(new TextFieldBackground(editText.getContext()));
                        }
                    }
                    AppHelper.applyEditTextTheme(editText, theme);
                } else if (child instanceof ViewGroup) {
                    // The subtree with this id is skipped and keeps its own colours.
                    if (child.getId() != R.id.laternate_theme_preview) {
                        applyViewTheme((ViewGroup) child, theme);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(StringDecoder.decode(-4145851440839603440L), e);

        }
    }


    public void closeActivity() {
        finish();
    }


    /**
     * Toggles the options menu. When currentMenu is null, a new ActionMenu is built with the items
     * allowed for this build and user; otherwise the given menu is reused. A showing menu is then
     * dismissed, and a hidden one is shown on the window root. The caller must keep the returned
     * menu (onKeyDown stores it in popupMenu) so the next press closes it. The item ids are the
     * ones onMenuItemSelected switches on.
     */
    public ActionMenu showMenu(ActionMenu currentMenu, final Activity activity) {

        ActionMenu menu = null;
        if (currentMenu == null) {
            ActionMenu.Listener menuItemListener = new ActionMenu.Listener() {
                @Override
                public void onItemSelected(ActionItem item) {
                    onMenuItemSelected(item.getId(), activity);
                }
            };

            LayoutInflater inflater = activity.getLayoutInflater();
            menu = new ActionMenu(activity, menuItemListener, inflater);
            menu.setCancelable(true);

            List<ActionItem> items = new ArrayList<ActionItem>();

            ActionItem actionItem = new ActionItem();
            actionItem.setTitle(activity.getString(R.string.settings));
            actionItem.setIcon(R.drawable.ic_action_settings);
            actionItem.setId(335799);
            items.add(actionItem);


            if (AppHelper.canUseBlocklist(this)) {
                ActionItem blocklistItem = new ActionItem();
                blocklistItem.setTitle(activity.getString(R.string.blocklist));
                blocklistItem.setIcon(R.drawable.ic_action_blocklist);
                blocklistItem.setId(45645745);
                items.add(blocklistItem);
            }


            ActionItem shareItem = new ActionItem();
            shareItem.setTitle(activity.getString(R.string.share));
            shareItem.setIcon(R.drawable.ic_more_apps);
            shareItem.setId(56643273);
            items.add(shareItem);

            // Upgrade appears only on the main-store build, when neither of the other flavour
            // checks is true and the user is not premium.
            if (AppUtils.isMainStoreBuild() && !AppUtils.isAltStoreBuild()
                    && !AppUtils.isOtherStoreBuild() && !AppHelper.isPremium()) {
                ActionItem subscribeItem = new ActionItem();
                subscribeItem.setTitle(activity.getString(R.string.upgrade));
                subscribeItem.setIcon(R.drawable.ic_menu_subscribe);
                subscribeItem.setId(5643369);
                items.add(subscribeItem);
            }

            if (!AppUtils.isAltStoreBuild() && !AppUtils.isOtherStoreBuild()) {
                // The rate item appears only when this stored long is positive; an absent value
                // reads as 0 and hides it.
                long rateLimited = preferences.getLong(StringDecoder.decode(-4145851509559080176L), 0L);
                if (rateLimited > 0) {
                    ActionItem rateItem = new ActionItem();
                    rateItem.setTitle(activity.getString(R.string.rate_us));
                    rateItem.setIcon(R.drawable.ic_menu_rate);
                    rateItem.setId(33688677);
                    items.add(rateItem);
                }
            }


            if (AppUtils.isMainStoreBuild() || AppUtils.isAltStoreBuild()
                    || AppSettings.isDefaultBackupFolder()) {
                ActionItem backupItem = new ActionItem();
                backupItem.setTitle(activity.getString(R.string.backup_restore));
                backupItem.setIcon(R.drawable.ic_menu_backup);
                backupItem.setId(334035036);
                items.add(backupItem);
            }


            // A failure setting the items is logged, and the menu is still shown or dismissed
            // below.
            try {
                menu.setItems(items);
            } catch (Exception e) {
                logger.error(StringDecoder.decode(-4145851539623851248L), e);
            }
        } else {
            menu = currentMenu;
        }

        if (menu.isShowing()) {
            menu.dismiss();
        } else {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ViewGroup rootView = (ViewGroup) decorView.getRootView();
            menu.showAt(rootView);
        }

        return menu;
    }

    /**
     * AppLovin is initialized first. Muting, the ad check and the Google Mobile Ads start all wait
     * for its callback. The ad check is scheduled before MobileAds finishes, so the first
     * placement can begin while it is still initializing. It runs once per screen.
     */
    void initAds() {
        if (adsStarted) {
            return;
        }
        adsStarted = true;
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder(StringDecoder.decode(-4145854370007299312L), this)
                .setMediationProvider(StringDecoder.decode(-4145854743669454064L))
                .build();
        AppLovinSdk.getInstance(this).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration config) {
                AppLovinSdk.getInstance(BaseActivity.this).getSettings().setMuted(true);
                scheduleAdCheck();
                MobileAds.initialize(BaseActivity.this, new OnInitializationCompleteListener() {

                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        MobileAds.setAppVolume(0.7f);
                        MobileAds.setAppMuted(true);
                    }
                });
            }
        });
    }

    /**
     * Runs the chosen action through AppUtils.runTask and returns true at once, without waiting
     * for the task. After any id, known or not, a screen other than MainActivity finishes itself,
     * so choosing settings or the blocklist from a secondary screen also leaves that screen.
     */
    public boolean onMenuItemSelected(final int action, final Activity activity) {
        AppUtils.runTask(new Task() {
            @Override
            public void run() {
                switch (action) {
                    case 335799: {
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivityForResult(intent, 436436734);
                        break;
                    }

                    case 5643369: {
                        openPremium(activity);
                        break;
                    }

                    case 33688677: {
                        rateApp(activity);
                        break;
                    }

                    case 43643322: {
                        openMoreApps(activity);
                        break;
                    }

                    case 45645745: {
                        Intent intent = new Intent(activity, BlocklistActivity.class);
                        activity.startActivityForResult(intent, 0);
                        break;
                    }

                    case 56643273: {
                        shareApp(activity);
                        break;
                    }

                    case 334035036: {
                        showBackupMenu();
                        break;
                    }

                    default:
                        break;
                }

                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            }
        });

        return true;
    }

    /**
     * A failed AdMob load falls through to the Max loader, whose own failure calls back here. The
     * two alternate until one of them loads, for at most 4 failures per screen.
     */
    void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, StringDecoder.decode(-4145855147396379888L));
        AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // A loaded AdMob ad replaces the cached ad in AppSettings and is passed to
                        // showNativeAd. That method displays it only on the screens it allows and
                        // while no banner is shown; otherwise the ad stays cached.
                        AppSettings.setAd(new AdEntry(nativeAd, System.currentTimeMillis()));
                        showNativeAd(true, false);
                    }

                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        if (++nativeLoadFailures < 4) loadMaxNativeAd();
                    }

                    @Override
                    public void onAdOpened() {
                        // Counts a click on the first AdRecord with the AdMob provider and the
                        // ADMOB_NATIVE slot; if no such record exists, the click is not counted.
                        AdProvider adProvider = AdProvider.ADMOB;
                        AdRecord adRecord = null;
                        for (AdRecord record : AppSettings.getAdRecords()) {
                            if (adProvider.value().equals(record.provider)
                                    && AdSlot.ADMOB_NATIVE.value().equals(record.slot)) {
                                adRecord = record;
                                break;
                            }
                        }
                        if (adRecord != null) {
                            adRecord.clicks++;
                        }
                    }

                })
                .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(!AppUtils.isRtl()
                        ? NativeAdOptions.ADCHOICES_TOP_RIGHT : NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Posts showAdsForScreen on a new Handler for the current thread's looper after (long)(1.5f ×
     * 60) = 90 ms. Any exception from the placement logic is logged and goes no further.
     */
    void scheduleAdCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showAdsForScreen();
                } catch (Exception e) {
                    logger.error(StringDecoder.decode(-4145864437410641136L), e);
                }
            }
        }, (long) (1.5f * 60));
    }

    /**
     * Loads one Max native ad into a new view built from the ad_max_native_style2 layout, whose
     * ids the binder maps to title, body, icon, media, options and call-to-action. Success caches
     * the ad together with its view in AppSettings, and a failure switches to the AdMob loader
     * while nativeLoadFailures stays under 4.
     */
    void loadMaxNativeAd() {
        MaxNativeAdLoader maxNativeAdLoader = new MaxNativeAdLoader(StringDecoder.decode(-4145855314900104432L), this);
        maxNativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                // The click goes to the first record whose provider matches the network that
                // served this ad, found through AppHelper.providerOf, and whose slot is
                // MAX_NATIVE.
                AdProvider adProvider = AppHelper.providerOf(ad);
                AdRecord adRecord = null;
                for (AdRecord record : AppSettings.getAdRecords()) {
                    if (adProvider.value().equals(record.provider)
                            && AdSlot.MAX_NATIVE.value().equals(record.slot)) {
                        adRecord = record;
                        break;
                    }
                }
                if (adRecord != null) {
                    adRecord.clicks++;
                }
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                if (++nativeLoadFailures < 4) loadNativeAd();
            }

            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                AppSettings.setAd(new AdEntry(ad, nativeAdView, System.currentTimeMillis()));
                showNativeAd(true, false);
            }

        });

        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.ad_max_native_style2)
                .setTitleTextViewId(R.id.title)
                .setBodyTextViewId(R.id.description)
                .setIconImageViewId(R.id.ad_icon)
                .setMediaContentViewGroupId(R.id.image)
                .setOptionsContentViewGroupId(R.id.info)
                .setCallToActionButtonId(R.id.call_button)
                .build();
        MaxNativeAdView view = new MaxNativeAdView(binder, this);

        maxNativeAdLoader.loadAd(view);
    }

    public void loadInterstitial() {
        String adUnitId = StringDecoder.decode(-4145854949827884272L);
        loadInterstitial(adUnitId);
    }

    /**
     * The loaded ad is only stored here. onBackOrAd shows it later, and dismissing it (or failing
     * to show it) closes the activity. A failed load leaves interstitialAd unchanged.
     */
    public void loadInterstitial(String adUnitId) {

        if (!AppHelper.isInterstitialEnabled()) {
            return;
        }
        InterstitialAd.load(this, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // Created when the ad is shown and added to AppSettings' records; onAdClicked
                    // counts clicks on it.
                    AdRecord record;

                    @Override
                    public void onAdClicked() {
                        record.clicks++;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dismissal ends the screen, which completes the back action that showed
                        // the ad.
                        closeActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // Clearing the field makes the next onBackOrAd skip the interstitial path.
                        interstitialAd = null;
                        closeActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        AdProvider adProvider = AdProvider.ADMOB;
                        record = new AdRecord();
                        record.slot = AdSlot.INTERSTITIAL.value();
                        record.provider = adProvider.value();
                        // Each show creates its own record with one impression, unlike the native
                        // click handlers, which update an existing record.
                        record.impressions = 1;
                        AppSettings.getAdRecords().add(record);
                    }

                });

                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {

            }
        });
    }



    /**
     * With no cached ad, starts a Max load and returns; the load callback calls showNativeAd when
     * the ad arrives. With a cached ad, it shows the ad now.
     */
    public void showAdIfAvailable() {
        if (!AppHelper.isNativeEnabled(this)) {
            return;
        }
        if (AppSettings.getAd() == null) {
            loadMaxNativeAd();

            return;
        }
        showNativeAd(true, false);
    }


    /**
     * Returns true after starting SplashActivity, and false when nothing is pending or the last
     * splash is too recent. A splash runs when no splash time is stored or at least
     * SPLASH_INTERVAL_MINUTES have passed; with 5 minutes the gap must reach 5 × 60 × 1000 =
     * 300,000 ms. The current class name goes with the intent, the original extras are forwarded,
     * and the pending-splash flag is set.
     */
    public boolean showSplashIfNeeded() {
        if (AppSettings.getPendingAction() == null
                && AppSettings.getPendingRoute() == null) {
            return false;
        }

        if (AppSettings.getLastSplashTime()
                == null
                || new Date().getTime() - AppSettings.getLastSplashTime().getTime() >= AdConfig.SPLASH_INTERVAL_MINUTES * 60 * 1000) {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            splashIntent.putExtra(StringDecoder.decode(-4145851256156009712L), getClass().getName());
            SplashActivity.forwardExtras(getIntent(), splashIntent, this);
            startActivity(splashIntent);
            AppSettings.setSplashPending(true);
            return true;
        }
        return false;
    }

    /**
     * Full start-up for screens with a layout, title and icon. It repeats onCreate's steps because
     * super.onCreate here reaches ThemedActivity, not BaseActivity.onCreate. Unlike onCreate, it
     * finishes the screen when a splash starts. It then sets the layout, calls initViews, and
     * fills the custom title bar and header icon when their ids are given.
     */
    protected void onCreateThemed(final Bundle savedInstanceState, Integer layoutResId, Integer titleResId, Integer iconResId) {
        AppHelper.initAppEnvironment(this);
        // setTheme must run before super.onCreate and any view inflation for the style to apply.
        currentTheme = AppUtils.findByValue(ThemeMode.values(), AppSettings.getSettings().themeMode);

        int styleRes = currentTheme.getStyleRes();
        setTheme(styleRes);

        super.onCreate(savedInstanceState);

        // Saved before any status-bar change so setStatusBarTheme can restore it later.
        systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

        AnalyticsHelper.init(this);

        if (showSplashIfNeeded()) {
            finish();
            return;
        }


        // When a permission is missing, PermissionsScreenActivity has already been started; this
        // stores the flag through setPermissionsGranted(true) and finishes the screen.
        if (needsPermissions()) {
            AppSettings.setPermissionsGranted(true);
            finish();
            return;
        }

        if (!(this instanceof MainActivity)) {
            AppSettings.setSecondaryScreen(true);
        }


        // With a pending action, the first app task is excluded from recents; the system service
        // name comes from StringDecoder.
        ActivityManager activityManager = (ActivityManager)
                getSystemService(StringDecoder.decode(-4145851217501304048L));
        if (AppSettings.getPendingAction() != null && activityManager != null) {
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            if (tasks != null && tasks.size() > 0) {
                tasks.get(0).setExcludeFromRecents(true);
            }
        }

        // preferences and handler are set before requestConsent, because the ad check it leads to
        // reads preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        handler = new Handler();


        applyStatusBarTheme();
        applyTheme();
        requestConsent();

        this.titleResId = titleResId;
        this.iconResId = iconResId;


        if (layoutResId != null) {
            setContentView(layoutResId);
            initViews();

            if (titleResId != null) {
                getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);


                TextView titleBar = findViewById(R.id.list_header_title);
                titleBar.setText(titleResId);
            }
            if (iconResId != null) {
                ImageView headerIcon = findViewById(R.id.header_icon);
                headerIcon.setImageDrawable(getResources().getDrawable(iconResId));
            }
        }

        // On API 36 and later, back gestures arrive through OnBackInvokedDispatcher, so this
        // callback forwards them to onBackPressed and keeps the popup-dismiss handling.
        if (Build.VERSION.SDK_INT >= 36 /* BAKLAVA */) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackAnimationCallback() {
                        @Override
                        public void onBackInvoked() {
                            BaseActivity.this.onBackPressed();
                        }
                    });
        }
    }

    /**
     * Forces showNativeAd past its screen-type filter, so screens outside that list, MainActivity
     * included, can show the cached native ad; the bannerShown check still applies.
     */
    void refreshAds() {
        showNativeAd(true, true);
    }

    /**
     * Shows the ad cached in AppSettings in adContainer, only on the listed screens or when
     * forced, and only while no banner is up and native ads are enabled. Showing consumes the
     * cached ad: it is cleared, showAdIfAvailable starts a new load, and bannerShown is set. When
     * the new ad arrives, its callback finds bannerShown true and leaves the ad cached, where
     * onBackOrAd can use it.
     */
    void showNativeAd(boolean listenKeyboard, boolean forceRefresh) {
        if (this instanceof BlockedCallDatesActivity
                || this instanceof CallLogsForPhoneNumberActivity
                || this instanceof BlocklistActivity
                || this instanceof CallLogSelectionActivity
                || this instanceof ChooseContactActivity
                || this instanceof ColorChooserActivity
                || this instanceof ContactSelectionActivity
                || this instanceof FontActivity
                || this instanceof MoreOptionsActivity
                || this instanceof TextColorActivity
                || forceRefresh) {
            if (!bannerShown && AppHelper.isNativeEnabled(this)) {
                if (AppSettings.getAd() != null) {
                    if (adContainer != null) {
                        adContainer.setVisibility(View.VISIBLE);

                        // Outside landscape the container is sized to three quarters of the
                        // display width, e.g. 1080 px wide gives 810 px; in landscape the current
                        // height is kept.
                        final int adWidth = AppUtils.getDisplayMetrics().widthPixels;
                        if (getResources().getConfiguration().orientation
                                != Configuration.ORIENTATION_LANDSCAPE) {
                            adContainer.getLayoutParams().height = (int)
                                    (adWidth * 0.75F);
                        }

                        // Same priority as the banner path: AdMob native first, then Max, then
                        // click-factory.
                        if (AppSettings.getAd().nativeAd != null) {
                            AppUtils.showNativeAd(AppSettings.getAd().nativeAd, adContainer);
                        } else if (AppSettings.getAd() != null && AppSettings.getAd().maxAd != null) {
                            AppUtils.showMaxAd(AppSettings.getAd().maxAd,
                                    AppSettings.getAd().view, adContainer);
                        } else if (AppSettings.getAd().clickFactory != null) {
                            AppUtils.showClickAd(AppSettings.getAd().clickFactory, adContainer);
                        }
                        AppSettings.setAd(null);
                        showAdIfAvailable();
                        if (listenKeyboard) {
                            setupKeyboardListener();
                        }
                        bannerShown = true;
                    }
                }
            }
        }
    }
    /**
     * Each run shows a banner, subject to showBannerAd's resumed and interval checks, and then
     * reposts itself after BANNER_REFRESH_MS on adContainer. A single call therefore starts a
     * repeating cycle, and calling it again starts a second one.
     */
    public void scheduleBannerRefresh() {
        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBannerAd();
                scheduleBannerRefresh();
            }
        }, AdConfig.BANNER_REFRESH_MS);
    }

    /**
     * Opens a file picker whose result arrives in onActivityResult under 12400000. When a backup
     * folder has been saved, its display name is passed as an extra.
     */
    void sendBackupFile() {
        Intent intent = new Intent(StringDecoder.decode(-4145852347077702896L));
        intent.setType(StringDecoder.decode(-4145852501696525552L));
        intent.putExtra(StringDecoder.decode(-4145852609070707952L), true);
        String defaultFolder = preferences.getString(StringDecoder.decode(-4145852763689530608L), null);
        if (defaultFolder != null) {
            Uri folderUri = Uri.parse(defaultFolder);
            DocumentHelper doc = DocumentHelper.fromUri(this, folderUri);
            String displayPath = doc.getDisplayName();
            intent.putExtra(StringDecoder.decode(-4145852780869399792L), displayPath);
        }
        startActivityForResult(intent, 12400000);
    }

    /**
     * Leaves the screen and shows an ad on the way when it can. With an interstitial loaded and
     * enabled, it shows the ad, stores the time, and leaves the closing to the ad's dismiss or
     * show-failure callback. Otherwise it shows a cached native ad full screen if interstitials
     * are enabled, then closes the screen at once.
     */
    void onBackOrAd() {
        if (interstitialAd == null || !AppHelper.isInterstitialEnabled()) {
            // With no interstitial loaded, a cached native ad is shown full screen instead.
            if (AppHelper.isInterstitialEnabled() && AppSettings.getAd() != null) {
                startNativeInterstitial(AppSettings.getAd());
            }
            closeActivity();
        } else {
            interstitialAd.show(this);
            preferences.edit().putLong(StringDecoder.decode(-4145855117331608816L), System.currentTimeMillis()).apply();
        }
    }

    /**
     * Hands the ad to NativeInterstitialAdActivity through AdCache, under a new id, with a new
     * AdRecord (added to the ad records) as the payload its impression is tracked on.
     */
    void startNativeInterstitial(AdEntry entry) {
        AdRecord record = new AdRecord();
        // The provider is the Max ad's network, or AdMob when there is no Max ad; the slot follows
        // the same split.
        record.provider = entry.maxAd != null ? AppHelper.providerOf(entry.maxAd).value() : AdProvider.ADMOB.value();
        record.slot = entry.maxAd != null ? AdSlot.MAX_NATIVE.value() : AdSlot.ADMOB_NATIVE.value();
        AppSettings.getAdRecords().add(record);
        // The first call in a process uses id 0, then 1, and so on, because the static counter
        // post-increments.
        int adId = nextAdId++;
        AdCache.entries().put(adId, entry);
        AdCache.payloads().put(adId, record);
        Intent intent = new Intent(this, NativeInterstitialAdActivity.class);
        // The extra NativeInterstitialAdActivity.onCreate reads the id from.
        intent.putExtra(StringDecoder.decode(-4145848335578248432L), adId);
        startActivity(intent);
        // Clears the cached ad so it is not shown again in this screen's container.
        AppSettings.setAd(null);
    }

    // Hides the ad container while the soft keyboard covers a large part of the screen
    void setupKeyboardListener() {
        final View content = getWindow().getDecorView().findViewById(android.R.id.content);

        ViewCompat.setOnApplyWindowInsetsListener(content, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Only the IME inset counts. The keyboard is treated as open when it covers more
                // than 27% of the root view; a root height of 2,000 px gives a 540 px threshold.
                int bottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;

                boolean keyboardNowVisible = bottomInset > content.getRootView().getHeight() * 0.27f;

                if (keyboardNowVisible && !keyboardVisible) {
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adHiddenByKeyboard = true;
                        adContainer.setVisibility(View.GONE);
                    }
                    keyboardVisible = true;
                } else if (!keyboardNowVisible && keyboardVisible) {
                    // The container is restored only in portrait. In landscape adHiddenByKeyboard
                    // stays true, so a later close in portrait can still bring it back.
                    if (adHiddenByKeyboard &&
                            getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (adContainer != null) {
                            adHiddenByKeyboard = false;
                            adContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adContainer.setVisibility(View.VISIBLE);
                                }
                            }, 180);
                        }
                    }
                    keyboardVisible = false;
                }

                // The insets are returned as received; the listener only observes them.
                return insets;
            }
        });
    }


    /**
     * Passes this class's name as an extra and finishes this screen.
     */
    void openPermissions() {
        Intent intent = new Intent(this, PermissionsScreenActivity.class);
        intent.putExtra(StringDecoder.decode(-4145855387914548464L), getClass().getName());
        startActivity(intent);
        finish();
    }

    /**
     * Falls back to the default theme when none is saved. Light themes get darker_text and the
     * others default_text, the same rule applyAccentColor and applyAccentForTheme use.
     */
    protected int getAccentColor() {
        ColorTheme theme = AppSettings.getColorTheme() != null
                ? AppSettings.getColorTheme()
                : AppSettings.getDefaultTheme();

        if (AppSettings.lightThemes().contains(theme)) {
            return ContextCompat.getColor(this, R.color.darker_text);
        } else {
            return ContextCompat.getColor(this, R.color.default_text);
        }
    }

    protected void applyAccentColor() {
        ColorTheme theme = AppSettings.getColorTheme() != null
                ? AppSettings.getColorTheme()
                : AppSettings.getDefaultTheme();

        if (AppSettings.lightThemes().contains(theme)) {
            applyTextColor(ContextCompat.getColor(this, R.color.darker_text));
        } else {
            applyTextColor(ContextCompat.getColor(this, R.color.default_text));
        }
    }


    /**
     * view must be a RelativeLayout because it is cast without a check. Only direct children are
     * handled: a nested RelativeLayout has its first child tinted when that child is an ImageView,
     * plain TextViews (not EditText) take the colour as text, and ImageViews have their drawable
     * tinted.
     */
    protected void applyColorToViews(final int color, View view) {
        if (view == null) {
            return;
        }
        RelativeLayout header = (RelativeLayout) view;
        for (int i = 0; i < header.getChildCount(); i++) {
            View child = header.getChildAt(i);
            if (child instanceof RelativeLayout) {
                View leftIcon = ((RelativeLayout) child).getChildAt(0);
                if (leftIcon != null && leftIcon instanceof ImageView) {
                    ((ImageView) leftIcon).getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            } else if (child instanceof TextView && !(child instanceof EditText)) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ImageView) {
                ((ImageView) child).getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    protected void applyAccentForTheme(ColorTheme theme) {
        if (AppSettings.lightThemes().contains(theme)) {
            applyTextColor(ContextCompat.getColor(this, R.color.darker_text));
        } else {
            applyTextColor(ContextCompat.getColor(this, R.color.default_text));
        }
    }


    /**
     * Handles the two backup pickers: 42100000 from pickBackupFolder and 12400000 from
     * sendBackupFile; other codes only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42100000) {
            if (resultCode == RESULT_OK) {
                final Uri treeUri = data.getData();
                // Taking the persistable read and write grant lets the saved folder URI be used
                // after a restart; without it, access ends with the granting session.
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                preferences.edit().putString(StringDecoder.decode(-4145851445134570736L), treeUri.toString()).apply();
                // The folder is parsed on the executor behind a progress dialog, and the toast is
                // posted back to the main thread through handler.
                runWithProgress(new Runnable() {
                    @Override
                    public void run() {
                        DocumentHelper doc = AppHelper.parseBackupUri(treeUri);
                        final String name = AppUtils.sanitizeName(doc.getDisplayName());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showToastText(getString(R.string.backup_folder_saved,
                                        name != null ? name : StringDecoder.decode(-4145864098108224752L)));
                            }
                        });
                    }
                });
            }
        }


        if (requestCode == 12400000 && resultCode == RESULT_OK) {
            final Uri backupUri = data.getData();
            String fileName = AppUtils.getFileName(backupUri);
            // Only file names ending in one of the two accepted suffixes go on; the check looks at
            // the name, not the contents.
            if (!fileName.endsWith(StringDecoder.decode(-4145851462314439920L))
                    && !fileName.endsWith(StringDecoder.decode(-4145851483789276400L))) {
                AppUtils.showToast(R.string.backup_invalid_restore_file);
                return;
            }


            // The restore runs only after confirmation. On success it shows a message, starts
            // MainActivity as a new task, and finishAffinity closes this screen and the ones below
            // it in the task, so the app restarts from MainActivity.
            AppUtils.showConfirmDialog(R.string.restore_settings, R.string.restore_calls_confirm, new Task() {
                @Override
                public void run() throws FileNotFoundException {
                    InputStream is = AppSettings.getContext().getContentResolver().openInputStream(backupUri);
                    AppHelper.restoreFromStream(is);
                    AppUtils.showMessage(R.string.restore_settings_success);
                    Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    androidx.core.app.ActivityCompat.finishAffinity(BaseActivity.this);
                }
            }, this);
        }
    }

    /**
     * A showing popup menu takes the first back press; only a later press reaches the normal back
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else {
            super.onBackPressed();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A showing menu is dismissed and shown again on the new root so it is laid out for the
        // new configuration.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ViewGroup rootView = (ViewGroup) decorView.getRootView();
            popupMenu.showAt(rootView);
        }

        // Ads are hidden in landscape and return in portrait only after a banner or native ad has
        // been shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        } else if (bannerShown) {
            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

    }

    /**
     * Default start-up when a subclass calls super.onCreate. It sets the theme and records in
     * startupAdShown whether a splash was started, without finishing the screen. It then runs the
     * permission check, the recents exclusion, preference and handler setup, theming and consent
     * steps. It sets no layout; subclasses do that themselves.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppHelper.initAppEnvironment(this);
        currentTheme = AppUtils.findByValue(ThemeMode.values(), AppSettings.getSettings().themeMode);

        int styleRes = currentTheme.getStyleRes();
        setTheme(styleRes);
        // Runs before super.onCreate here; in onCreateThemed it follows it.
        startupAdShown = showSplashIfNeeded();

        super.onCreate(savedInstanceState);

        systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

        AnalyticsHelper.init(this);



        if (needsPermissions()) {
            AppSettings.setPermissionsGranted(true);
            finish();
            return;
        }

        if (!(this instanceof MainActivity)) {
            AppSettings.setSecondaryScreen(true);
        }


        ActivityManager activityManager = (ActivityManager)
                getSystemService(StringDecoder.decode(-4145851178846598384L));
        if (AppSettings.getPendingAction() != null && activityManager != null) {
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            if (tasks != null && tasks.size() > 0) {
                tasks.get(0).setExcludeFromRecents(true);
            }
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        handler = new Handler();


        applyStatusBarTheme();
        applyTheme();
        requestConsent();

        if (Build.VERSION.SDK_INT >= 36 /* BAKLAVA */) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackAnimationCallback() {
                        @Override
                        public void onBackInvoked() {
                            BaseActivity.this.onBackPressed();
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens or closes the options menu only on MainActivity; other keys
        // and screens get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && this instanceof MainActivity) {
            popupMenu = showMenu(popupMenu, this);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // While paused, showBannerAd returns before touching the queue.
        resumed = false;
        super.onPause();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after the subclass has set its content, so colour theming and the saved typeface
        // reach every view in the window.
        super.onPostCreate(savedInstanceState);
        applyThemeColors();

        if (AppSettings.getTypeface() != null) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            ViewGroup rootView = (ViewGroup) decorView.getRootView();
            applyTypeface(rootView, AppSettings.getTypeface());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume. The forced banner call shows a fresh banner on return, even
        // inside the refresh interval.
        resumed = true;
        if (bannerInitialized) {
            showBannerAd(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    abstract void initViews();

    /**
     * Order: header text colour, header background, every themed control in the window, then the
     * app-wide theme colour in AppUtils, whose failure is only logged.
     */
    protected void applyThemeColors() {
        ColorTheme theme;
        if (AppSettings.getColorTheme() != null) {
            theme = AppSettings.getColorTheme();
        } else {
            theme = AppSettings.getDefaultTheme();
        }

        applyAccentColor();
        applyHeaderTheme(theme);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        ViewGroup rootView = (ViewGroup) decorView.getRootView();
        applyViewTheme(rootView, theme);


        try {
            AppUtils.setThemeColor(theme.getColor());
        } catch (Exception e) {
            logger.error(StringDecoder.decode(-4145851277630846192L), e);

        }
    }


    /** The views every screen's header shares. */
    void initCommonViews() {
        setupBackButton();
    }

    /**
     * Acts only when AppUtils.hasHeaderBackButton is true and the header button's first child is
     * an ImageView. The back icon is then tinted with the accent colour, and a click runs
     * onBackPressed.
     */
    void setupBackButton() {
        if (AppUtils.hasHeaderBackButton()) {
            ViewGroup headerBackButton = findViewById(R.id.header_default_back_button);

            if (headerBackButton != null) {
                if (headerBackButton != null
                        && headerBackButton.getChildCount() > 0
                        && headerBackButton.getChildAt(0) instanceof ImageView) {
                    ImageView backImage = (ImageView) headerBackButton.getChildAt(0);



                    Drawable icon = ContextCompat.getDrawable(this, R.drawable.abs__ic_ab_back_material);

                    // mutate gives this ImageView its own drawable state, so the colour filter
                    // does not change the shared back icon elsewhere.
                    icon.mutate();

                    int color = getAccentColor();
                    icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    backImage.setImageDrawable(icon);
                    headerBackButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BaseActivity.this.onBackPressed();
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens a folder picker whose result arrives under 42100000. When a folder has been saved, its
     * display name goes in as an extra; if isDefaultBackupFolder is true, a fixed URI from
     * StringDecoder is used instead of the saved one.
     */
    void pickBackupFolder() {
        Intent intent = new Intent(StringDecoder.decode(-4145851543918818544L));
        intent.putExtra(StringDecoder.decode(-4145851720012477680L), true);
        String defaultFolder = preferences.getString(StringDecoder.decode(-4145851874631300336L), null);
        if (defaultFolder != null) {
            Uri folderUri = Uri.parse(defaultFolder);
            if (AppSettings.isDefaultBackupFolder()) {
                folderUri = Uri.parse(StringDecoder.decode(-4145851891811169520L));
            }
            DocumentHelper doc = DocumentHelper.fromUri(this, folderUri);
            String displayPath = doc.getDisplayName();
            intent.putExtra(StringDecoder.decode(-4145852196753847536L), displayPath);
        }
        startActivityForResult(intent, 42100000);
    }

    /**
     * Shows a non-cancelable progress dialog and runs task on AppHelper's executor. A
     * CodeException shows its code as a toast; any other exception logs a warning and shows the
     * unknown_error toast, both posted through handler. The dialog is dismissed in finally,
     * however the task ends.
     */
    void runWithProgress(final Runnable task) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        AppHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (final CodeException codeException) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(codeException.getCode());
                        }
                    });
                } catch (Exception e) {
                    logger.warn(StringDecoder.decode(-4145855430864221424L));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(R.string.unknown_error);
                        }
                    });
                } finally {
                    progressDialog.dismiss();
                }
            }
        });
    }


    /** Runs the task on a worker thread; a failure is only logged. */
    public static void runInBackground(final Task task) {
        AppHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    logger.error("Background task failed", e);
                }
            }
        });
    }

    /** Colours the status bar for the colour theme, once the screen's views are bound. */
    void initTheme() {
        applyStatusBarTheme();
    }

    public void applyTheme() {
        this.applyThemeMode(AppSettings.getThemeMode());
    }

    void applyStatusBarTheme() {
        setStatusBarTheme(AppSettings.getColorTheme() != null
                ? AppSettings.getColorTheme()
                : AppSettings.getDefaultTheme());
    }


    /**
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
     * setStatusBarColor take effect. Light colour themes switch to dark status-bar icons, through
     * the insets controller on API R and later or through the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR bit
     * before that. Dark themes turn this off, restoring the systemUiVisibility saved in onCreate
     * on older versions.
     */
    public void setStatusBarTheme(ColorTheme theme) {
        final int version = Build.VERSION.SDK_INT;

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(theme.getColor());

        if (AppSettings.lightThemes().contains(theme)) {
            if (version >= Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat insetsController = WindowCompat
                        .getInsetsController(getWindow(), getWindow().getDecorView());
                insetsController.setAppearanceLightStatusBars(true);
            } else {
                View decorView = getWindow().getDecorView();
                int systemUi = decorView.getSystemUiVisibility();
                systemUi |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(systemUi);
            }
        } else {
            if (version >= Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat insetsController = WindowCompat
                        .getInsetsController(getWindow(), getWindow().getDecorView());
                insetsController.setAppearanceLightStatusBars(false);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        }
    }

    /**
     * Recolours the gradient at index 0 of the state-list background on each direct RelativeLayout
     * child of the header; other children and backgrounds are left as they are, and a missing
     * header is ignored.
     */
    void setHeaderColor(final int color) {
        RelativeLayout header = findViewById(R.id.header);
        if (header != null) {
            for (int i = 0; i < header.getChildCount(); i++) {
                View child = header.getChildAt(i);
                if (child instanceof RelativeLayout) {
                    if (child.getBackground() instanceof StateListDrawable) {
                        StateListDrawable states = (StateListDrawable) child.getBackground();
                        GradientDrawable gradient = (GradientDrawable)
                                AppHelper.getStateDrawable(states, 0);
                        gradient.setColor(color);
                    }
                }
            }
        }
    }

    /**
     * Two pairs get a fixed header colour: classic mode with COLORFUL_THEME, and modern mode with
     * GRADIENT_THEME. Every other combination derives the header from the theme colour with the
     * same HSV scaling as ColoredButton, so a colour at S 0.80, V 0.50 becomes S 0.56, V 0.60.
     */
    void applyHeaderTheme(ColorTheme theme) {
        if (ThemeMode.CLASSIC.equals(AppSettings.getThemeMode())
                && ColorTheme.COLORFUL_THEME.equals(theme)) {
            setHeaderColor(ColorTheme.COLORFUL_HEADER.getColor());
        } else if (ThemeMode.MODERN.equals(AppSettings.getThemeMode())
                && ColorTheme.GRADIENT_THEME.equals(theme)) {
            setHeaderColor(ColorTheme.GRADIENT_HEADER.getColor());
        } else {
            int headerColor = theme.getColor();
            float[] hsv = AppUtils.toHsv(headerColor);

            final float SCALE_DOWN_SATURATION = 0.70f;

            hsv[1] *= SCALE_DOWN_SATURATION;

            final float SCALE_UP_VALUE = 1.2f;
            hsv[2] *= SCALE_UP_VALUE;

            setHeaderColor(Color.HSVToColor(hsv));
        }
    }

}

package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.error.CodeException;
import app.store.BaseStore;
import co.caldeto.dialer.R;
import data.AdEntry;
import model.AdProvider;
import model.ColorTheme;
import model.ListConfig;
import settings.AppSettings;
import storage.DocumentHelper;
import strings.StringDecoder;

/**
 * Static helpers that tie the app's parts together.
 */
public final class AppHelper {

    // Start-up, theming and ads

    private static final Executor executor = Executors.newCachedThreadPool();
    /** How many loaded ads each list keeps ready. */
    private static final int AD_QUEUE_SIZE = 4;
    /** Loaded ads older than this are dropped unshown. */
    private static final long AD_LIFETIME_MS = 60 * 60 * 1000L;
    private static final Map<ListConfig, Integer> adLoads = new EnumMap<>(ListConfig.class);
    private static final Map<ListConfig, List<Runnable>> adWaiters = new EnumMap<>(ListConfig.class);

    /** Runs background work (several tasks at once). */
    public static Executor getExecutor() {
        return executor;
    }

    /** True once PremiumActivity stored a purchase (PA:108) or an owned item (PA:124). */
    public static boolean isPremium() {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean(StringDecoder.decode(-4145848576096417008L), false)
                || prefs.getBoolean(StringDecoder.decode(-4145848593276286192L), false);
    }

    /** Child {@code index} of the drawable's states, in the order they were added. */
    public static Drawable getStateDrawable(StateListDrawable states, int index) {
        return ((DrawableContainer.DrawableContainerState) states.getConstantState()).getChild(index);
    }

    /** Opens the stores and loads the settings; every screen and the call service start with it. */
    public static void initAppEnvironment(Context context) {
        BaseStore.init(context.getApplicationContext());
        AppSettings.init(context);
    }

    /** Ads are shown until premium is bought. */
    public static boolean isAdsEnabled() {
        return !isPremium();
    }

    public static boolean isInterstitialEnabled() {
        return isAdsEnabled();
    }

    public static boolean isNativeEnabled(Context context) {
        return isAdsEnabled();
    }

    /**
     * Runs the task on the view's thread once the list has a loaded ad: at once when its queue
     * holds one, else after the queue is filled. A task waits for good when no ad loads.
     */
    public static void runOnList(ListConfig list, Runnable task, ViewGroup view) {
        if (!AppSettings.getAdQueues().get(list).isEmpty()) {
            view.post(task);
            return;
        }
        adWaiters.computeIfAbsent(list, key -> new ArrayList<>()).add(() -> view.post(task));
        fillQueue(list, view);
    }

    /** Drops expired ads, or every ad once ads are off. */
    public static void pruneQueue(Queue<AdEntry> queue, Context context) {
        if (!isNativeEnabled(context)) {
            queue.clear();
        }
        queue.removeIf(entry -> System.currentTimeMillis() - entry.loadTime > AD_LIFETIME_MS);
    }

    /**
     * Loads native ads into the list's queue until it holds AD_QUEUE_SIZE, counting the loads
     * still under way; each ad that arrives releases the tasks waiting on the list.
     */
    public static void fillQueue(ListConfig list, ViewGroup view) {
        Queue<AdEntry> queue = AppSettings.getAdQueues().get(list);
        for (int i = queue.size() + adLoads.getOrDefault(list, 0); i < AD_QUEUE_SIZE; i++) {
            adLoads.merge(list, 1, Integer::sum);
            // The ad unit is BaseActivity's native one (BA:880).
            new AdLoader.Builder(view.getContext(), StringDecoder.decode(-4145855147396379888L))
                    .forNativeAd(ad -> {
                        adLoads.merge(list, -1, Integer::sum);
                        queue.add(new AdEntry(ad, System.currentTimeMillis()));
                        List<Runnable> waiters = adWaiters.remove(list);
                        if (waiters != null) {
                            waiters.forEach(Runnable::run);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            adLoads.merge(list, -1, Integer::sum);
                        }
                    })
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        }
    }

    /** The network that served a Max ad: AdMob's ads count as AdMob, the rest as Max. */
    public static AdProvider providerOf(MaxAd ad) {
        return "Google AdMob".equals(ad.getNetworkName()) ? AdProvider.ADMOB : AdProvider.MAX;
    }

    /** Button text in the theme colour, greyed while disabled. */
    public static ColorStateList textColorList(ColorTheme theme, Context context) {
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{ContextCompat.getColor(context, R.color.hint), theme.getColor()});
    }

    /** Underline and selection in the theme colour. */
    public static void applyEditTextTheme(EditText editText, ColorTheme theme) {
        editText.setBackgroundTintList(ColorStateList.valueOf(theme.getColor()));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getColor(), 0x66));
    }

    /** Calls can only be screened while the app is the default dialer. */
    public static boolean canUseBlocklist(Context context) {
        return isDefaultDialer(context);
    }

    public static DocumentHelper parseBackupUri(Uri uri) {
        return DocumentHelper.fromUri(AppSettings.getContext(), uri);
    }

    /**
     * Replaces the app's database with the backup read from the stream, then opens the stores
     * again. A stream that cannot be read fails with the invalid-file message.
     */
    public static void restoreFromStream(InputStream in) {
        Context context = AppSettings.getContext();
        BaseStore.close();
        // The database name is BaseStore's (BS:275).
        File database = context.getDatabasePath(StringDecoder.decode(-4145969118648546544L));
        try (in; OutputStream out = new FileOutputStream(database)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new CodeException(R.string.backup_invalid_restore_file);
        }
        initAppEnvironment(context);
    }

    // Data layer

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppHelper() {
    }
}

package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Locale;

import adapter.AdViewHolder;
import app.error.CodeException;
import co.caldeto.dialer.R;
import logging.AppLog;
import logging.AppLogFactory;
import model.ColorTheme;
import settings.AppSettings;
import storage.DocumentHelper;
import task.Task;

/**
 * Static utilities.
 */
public final class AppUtils {

    // Start-up, theming and ads

    private static final AppLog log = AppLogFactory.getLogger("AppUtils");
    private static final int MAIN_STORE = 0;
    private static final int ALT_STORE = 1;
    private static final int OTHER_STORE = 2;
    /** The store this build is made for (MAIN_STORE, ALT_STORE, OTHER_STORE, or -1 for none). */
    private static final int STORE_BUILD = MAIN_STORE;
    private static int themeColor = ColorTheme.DEFAULT.getColor();

    /**
     * Runs the task on the calling thread. A CodeException shows its message code as a toast; any
     * other failure is logged and shows the generic error.
     */
    public static void runTask(Task task) {
        try {
            task.run();
        } catch (CodeException e) {
            showToast(e.getCode());
        } catch (Exception e) {
            log.error("Task failed", e);
            showToast(R.string.unknown_error);
        }
    }

    /** Asks before running the task (through runTask) on OK; Cancel does nothing. */
    public static void showConfirmDialog(int titleRes, int messageRes, Task onOk, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> runTask(onOk))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** An error or notice, shown long. Main thread only. */
    public static void showToast(int resId) {
        Toast.makeText(AppSettings.getContext(), resId, Toast.LENGTH_LONG).show();
    }

    /** A confirmation, shown short. Main thread only. */
    public static void showMessage(int resId) {
        Toast.makeText(AppSettings.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(String text) {
        Toast.makeText(AppSettings.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics() {
        return AppSettings.getContext().getResources().getDisplayMetrics();
    }

    /** True when the current locale is written right to left. */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The enum constant whose value() equals the given value, or null. */
    public static <T> T findByValue(T[] values, String value) {
        try {
            for (T item : values) {
                if (((Enum<?>) item).getDeclaringClass().getMethod("value").invoke(item).equals(value)) {
                    return item;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return null;
    }

    /** Hue, saturation and value of the colour. */
    public static float[] toHsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    /** Fills the container with the native ad in the native layout. */
    public static void showNativeAd(NativeAd ad, ViewGroup container) {
        container.removeAllViews();
        LayoutInflater.from(container.getContext()).inflate(R.layout.ad_max_native_style2, container, true);
        bindNativeHolder(ad, new AdViewHolder(container));
    }

    /** Fills the container with the Max ad's view, which its loader has bound already. */
    public static void showMaxAd(MaxAd ad, MaxNativeAdView view, ViewGroup container) {
        container.removeAllViews();
        container.addView(view);
    }

    /** Fills the container with an ad of the app's own, opened by a tap. */
    public static void showClickAd(View.OnClickListener click, ViewGroup container) {
        container.removeAllViews();
        LayoutInflater.from(container.getContext()).inflate(R.layout.ad_max_native_style2, container, true);
        bindClickHolder(click, new AdViewHolder(container));
    }

    public static void bindNativeHolder(NativeAd ad, AdViewHolder holder) {
        holder.titleView.setText(ad.getHeadline());
        holder.bodyView.setText(ad.getBody());
    }

    /** A Max view placed as a banner shows no media: the banner has no room for it. */
    public static void bindMaxHolder(MaxAd ad, AdViewHolder holder) {
        holder.mediaView.setVisibility(View.GONE);
    }

    public static void bindClickHolder(View.OnClickListener click, AdViewHolder holder) {
        holder.itemView.setOnClickListener(click);
    }

    public static boolean isAltStoreBuild() {
        return STORE_BUILD == ALT_STORE;
    }

    public static boolean isOtherStoreBuild() {
        return STORE_BUILD == OTHER_STORE;
    }

    public static boolean isMainStoreBuild() {
        return STORE_BUILD == MAIN_STORE;
    }

    /** Only a build sold through a store can be rated there. */
    public static boolean isRateEligible() {
        return isMainStoreBuild() || isAltStoreBuild() || isOtherStoreBuild();
    }

    public static void tintSeekBar(SeekBar seekBar, int color) {
        seekBar.setProgressTintList(ColorStateList.valueOf(color));
        seekBar.setThumbTintList(ColorStateList.valueOf(color));
    }

    /** The name without control characters and outer blanks; null when nothing is left. */
    public static String sanitizeName(String name) {
        if (name == null) {
            return null;
        }
        String clean = name.replaceAll("\\p{Cntrl}", "").trim();
        return clean.isEmpty() ? null : clean;
    }

    /** The name the document's provider shows, else the Uri's last path segment. */
    public static String getFileName(Uri uri) {
        String name = DocumentHelper.fromUri(AppSettings.getContext(), uri).getDisplayName();
        return name != null ? name : uri.getLastPathSegment();
    }

    /** Publishes the screen's theme colour to the popups opened later (getThemeColor). */
    public static void setThemeColor(int color) {
        themeColor = color;
    }

    public static int getThemeColor() {
        return themeColor;
    }

    /** The screens' headers carry a back button. */
    public static boolean hasHeaderBackButton() {
        return true;
    }

    // Data layer

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppUtils() {
    }
}

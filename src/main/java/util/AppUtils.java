/*
 * Gathers static helpers that the app's screens, lists and data code call directly: toasts and
 * confirm dialogs that send their actions through runTask, ad containers, bitmap decoding and
 * drawing, text and phone-number normalising, cache cleanup, receiver registration, and a small
 * JSON-over-HTTP client. The class is never instantiated, and its only mutable state is the theme
 * colour, which a screen sets and later popups read. Every store-build check derives from the
 * single STORE_BUILD constant. Many helpers take the application context from AppSettings or
 * BaseStore, so they rely on that context being available.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.PowerManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import adapter.AdViewHolder;
import app.dao.ContactRecord;
import app.error.CodeException;
import app.store.BaseStore;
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
    /**
     * Store identifiers compared against STORE_BUILD; the build checks below only compare these
     * constants, so setting STORE_BUILD to -1 makes every check false, isRateEligible included.
     */
    private static final int MAIN_STORE = 0;
    private static final int ALT_STORE = 1;
    private static final int OTHER_STORE = 2;
    /** The store this build is made for (MAIN_STORE, ALT_STORE, OTHER_STORE, or -1 for none). */
    private static final int STORE_BUILD = MAIN_STORE;
    /**
     * Shared static colour that starts as the default theme's colour until a screen calls
     * setThemeColor; the last call wins for every popup opened afterwards.
     */
    private static int themeColor = ColorTheme.DEFAULT.getColor();

    /**
     * Runs the task on the calling thread. A CodeException shows its message code as a toast; any
     * other failure is logged and shows the generic error.
     */
    public static void runTask(Task task) {
        // Callers never see an Exception from the task: a CodeException carries a string resource
        // id, and anything else falls back to the generic message. Errors that are not Exceptions
        // still propagate. Because the toasts need the main thread, tasks run here are main-thread
        // work.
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
        // The OK lambda goes through runTask, so a failing task shows a toast instead of throwing
        // out of the dialog callback.
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> runTask(onOk))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** An error or notice, shown long. Main thread only. */
    public static void showToast(int resId) {
        // Uses the application context, so the toast does not depend on the calling activity; its
        // long duration is the only difference from showMessage.
        Toast.makeText(AppSettings.getContext(), resId, Toast.LENGTH_LONG).show();
    }

    /** A confirmation, shown short. Main thread only. */
    public static void showMessage(int resId) {
        Toast.makeText(AppSettings.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showMessage, but for text built at run time instead of a resource.
     */
    public static void showToastText(String text) {
        Toast.makeText(AppSettings.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scales by the display density: at density 2.0, 16 dp gives 32 px.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics() {
        return AppSettings.getContext().getResources().getDisplayMetrics();
    }

    /** True when the current locale is written right to left. */
    public static boolean isRtl() {
        // Decided by the default locale alone, not by any view's layout direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The enum constant whose value() equals the given value, or null. */
    public static <T> T findByValue(T[] values, String value) {
        // Each item must be an enum constant with a public no-argument value() method. The method
        // is looked up by reflection for each item and its result compared with equals, so a
        // missing or inaccessible method surfaces as IllegalArgumentException. The first match
        // wins, and no match or an empty array gives null.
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
        // Android fills the array as hue in degrees 0–360, then saturation and value in 0–1.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    /** Fills the container with the native ad in the native layout. */
    public static void showNativeAd(NativeAd ad, ViewGroup container) {
        // Clearing first keeps repeated calls from stacking layouts; inflating with attach true
        // adds the layout straight into the container, which AdViewHolder then reads its views
        // from.
        container.removeAllViews();
        LayoutInflater.from(container.getContext()).inflate(R.layout.ad_max_native_style2, container, true);
        bindNativeHolder(ad, new AdViewHolder(container));
    }

    /** Fills the container with the Max ad's view, which its loader has bound already. */
    public static void showMaxAd(MaxAd ad, MaxNativeAdView view, ViewGroup container) {
        // Afterwards the container holds only the given view, which must have no other parent or
        // addView throws.
        container.removeAllViews();
        container.addView(view);
    }

    /** Fills the container with an ad of the app's own, opened by a tap. */
    public static void showClickAd(View.OnClickListener click, ViewGroup container) {
        // Uses the same layout as showNativeAd, but binds only a click listener instead of ad
        // text.
        container.removeAllViews();
        LayoutInflater.from(container.getContext()).inflate(R.layout.ad_max_native_style2, container, true);
        bindClickHolder(click, new AdViewHolder(container));
    }

    public static void bindNativeHolder(NativeAd ad, AdViewHolder holder) {
        // Only the headline and body are copied; the layout's other views keep their inflated
        // state.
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
        // With STORE_BUILD fixed to MAIN_STORE this is true; it is false only when STORE_BUILD
        // matches none of the three, for example -1.
        return isMainStoreBuild() || isAltStoreBuild() || isOtherStoreBuild();
    }

    public static void tintSeekBar(SeekBar seekBar, int color) {
        // The progress track and the thumb take the same colour; the background track is left as
        // it is.
        seekBar.setProgressTintList(ColorStateList.valueOf(color));
        seekBar.setThumbTintList(ColorStateList.valueOf(color));
    }

    /** The name without control characters and outer blanks; null when nothing is left. */
    public static String sanitizeName(String name) {
        if (name == null) {
            return null;
        }
        // \p{Cntrl} matches characters 0–31 and 127, so "\tAnn\n" becomes "Ann" and "A\nB" becomes
        // "AB"; trimming after removal also drops blanks that the removal exposed.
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
        // Fixed at true, so every caller shows the back button.
        return true;
    }

    // Data layer

    /**
     * A phone number as digits only, keypad letters turned into digits and a leading + kept, so
     * that differently written numbers compare equal. Null for null.
     */
    public static String normalize(String number) {
        return number == null ? null : PhoneNumberUtils.normalizeNumber(number);
    }

    /** Text trimmed and in lower case, for comparing; null for null. */
    public static String normalizeText(String text) {
        // Locale.ROOT keeps lower-casing independent of the user's language, so "TITLE" becomes
        // "title" even under a Turkish locale, which would otherwise give a dotless i.
        return text == null ? null : text.trim().toLowerCase(Locale.ROOT);
    }

    /** True when the cache folder holds files, which a new database makes stale. */
    public static boolean isCacheStale() {
        // list() returns null when the folder is missing or unreadable, which counts as not stale,
        // just like an empty folder.
        String[] files = BaseStore.getContext().getCacheDir().list();
        return files != null && files.length > 0;
    }

    /** Deletes everything in the cache folder. */
    public static void clearCache() {
        // Only the contents are removed; the cache folder itself stays.
        deleteContents(BaseStore.getContext().getCacheDir());
    }

    private static void deleteContents(File folder) {
        // listFiles returns null for a plain file, which ends the recursion. A folder's children
        // are deleted before the folder, because File.delete only removes empty folders. Failed
        // deletes are not reported.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }

    /** Trims the rule's name and number; a blank one becomes null. */
    public static void sanitize(ContactRecord record) {
        // Works in place on the name and email fields: "  Ann " becomes "Ann" and "   " becomes
        // null, so callers only need to test for null.
        record.name = blankToNull(record.name);
        record.email = blankToNull(record.email);
    }

    private static String blankToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }

    // Recents and contact lists

    /** Asks with the given message; the positive button runs the task through runTask. */
    public static void confirm(int messageRes, int positiveLabelRes, final Task onOk, Context context) {
        // Unlike showConfirmDialog, this dialog has no title and takes its positive label from the
        // caller; closing it any other way runs nothing.
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(positiveLabelRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runTask(onOk);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Flags 0 asks only for basic package info, and NameNotFoundException means the package is
     * absent; packages hidden by the platform's package visibility rules also come back false.
     */
    public static boolean isInstalled(String packageName) {
        try {
            AppSettings.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Decodes a photo, sampled down to about the size of the view once it is laid out. */
    public static Bitmap decodeBitmap(byte[] data, ImageView target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The width is 0 before layout, so the loop is skipped and the photo decodes at full size.
        int size = target.getWidth();
        while (size > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels with whatever sample size was chosen.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The centre of the bitmap cropped to a circle. */
    public static Bitmap toAvatarBitmap(Bitmap source) {
        // The side is the shorter edge. For a 200×100 source, size is 100 and the shader shifts by
        // (-50, 0), so the circle centred at (50, 50) with radius 50 shows the middle 100×100.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap avatar = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        centre.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(centre);
        // Anti-aliasing smooths the circle's edge; the corners stay transparent because a new
        // ARGB_8888 bitmap starts transparent.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(avatar).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return avatar;
    }

    /** True when times are shown in the 24-hour format. */
    public static boolean usesFirstTimeFormat() {
        // Follows the system 24-hour setting, read through the application context.
        return android.text.format.DateFormat.is24HourFormat(AppSettings.getContext());
    }

    // Main screen

    /** A yes/no dialog; cancelling it counts as no. */
    public static void showConfirm(int titleRes, int messageRes, final Task onOk, final Task onCancel, Activity activity) {
        // Cancel and a back press or outside tap both run onCancel. A button click dismisses the
        // dialog without cancelling it, so onCancel runs at most once per dialog; both tasks go
        // through runTask.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runTask(onOk);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runTask(onCancel);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        runTask(onCancel);
                    }
                })
                .show();
    }

    /** Draws a drawable resource (bitmap or vector) into a bitmap of its own size. */
    public static Bitmap loadBitmap(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(AppSettings.getContext(), drawableRes);
        // Vector and colour drawables can report -1 as their intrinsic size; clamping to 1 keeps
        // createBitmap from rejecting a zero or negative size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap readBitmap(InputStream stream) {
        // Null when the stream holds no decodable image; the stream stays open, to be closed by
        // closeStream.
        return BitmapFactory.decodeStream(stream);
    }

    public static void closeStream(InputStream stream) {
        try {
            // A failed close is ignored because nothing is read from the stream afterwards.
            stream.close();
        } catch (IOException ignored) {
            // nothing left to release
        }
    }

    /** Registers a receiver for the app's own broadcasts. */
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter, Context context) {
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of the receiver, and
        // ContextCompat applies the flag on every platform version.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** Unregisters a receiver; one that is not registered is ignored. */
    public static void unregisterReceiverSafely(BroadcastReceiver receiver, Context context) {
        try {
            // Lets lifecycle code unregister without tracking whether registration happened or was
            // already undone.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // was not registered
        }
    }

    public static boolean isPrimaryStore() {
        // Same result as isMainStoreBuild.
        return isMainStoreBuild();
    }

    public static boolean isSecondaryStore() {
        // True for either store that is not the main one.
        return isAltStoreBuild() || isOtherStoreBuild();
    }

    /** POSTs the JSON object to the URL and returns the response body. */
    public static String postJson(JSONObject body, String url) throws Exception {
        // setDoOutput must come before getOutputStream, which opens the connection. The body is
        // encoded as UTF-8 to match the declared charset, and closing the stream ends the request
        // body before the response is read.
        HttpURLConnection connection = openConnection(url);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        return readResponse(connection);
    }

    /** Opens an HTTP connection with 15 s connect and read timeouts. */
    static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The values are milliseconds; the default of zero would wait forever on a stalled server.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    /** Reads the whole response body as UTF-8; a status other than 2xx throws. */
    static String readResponse(HttpURLConnection connection) throws IOException {
        try {
            int status = connection.getResponseCode();
            // Any 2xx passes: 200 and 204 both divide to 2, while 301 gives 3 and 404 gives 4, and
            // both throw with the status in the message.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs both on success and after the status exception, so the connection is released
            // either way.
            connection.disconnect();
        }
    }

    /** Whether the text is a whole number that fits in a long. */
    public static boolean isNumber(String text) {
        try {
            // A leading sign is accepted, so "+5" and "-5" count as numbers. "12 " with a blank,
            // "1.5", null and "9223372036854775808" (one past Long.MAX_VALUE) do not.
            Long.parseLong(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isOnline() {
        // Null capabilities, as with no active network, give false; the internet capability alone
        // does not prove the network actually reaches the internet.
        ConnectivityManager connectivity = AppSettings.getContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** The package name in a store link (its id parameter), or the text itself when it has none. */
    public static String extractPackageName(String link) {
        Uri uri = Uri.parse(link);
        // Opaque text such as mailto:x has no query and comes back unchanged. A bare "a.b" parses
        // as a relative path with no id and is also returned as is, while text ending in ?id=a.b
        // gives a.b.
        String id = uri.isHierarchical() ? uri.getQueryParameter("id") : null;
        return id != null ? id : link;
    }

    // Dial pad and calls

    /** The number as the user's country writes it, or unchanged when it cannot be formatted. */
    public static String formatNumber(String number) {
        // The region comes from the default locale; PhoneNumberUtils returns null when it cannot
        // format the number, and then the raw number is kept.
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }

    /** Decodes an image and scales it to width x height pixels. */
    public static Bitmap decodeScaledBitmap(byte[] data, float width, float height) {
        // The sizes are cast to int, so 47.9 becomes 47; the filter flag smooths the scaled
        // result.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    /** Draws a drawable, tinted with a colour resource, into a square bitmap (for RemoteViews). */
    public static Bitmap createIconBitmap(int drawableRes, int colorRes, int sizePx) {
        Context context = AppSettings.getContext();
        // mutate gives this drawable its own state, so the colour filter does not tint other uses
        // of the same resource. SRC_ATOP paints the colour only where the drawable is opaque,
        // which keeps its shape.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_ATOP);
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, sizePx, sizePx);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean isKeyguardLocked(Context context) {
        // True while the lock screen is showing.
        return context.getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    public static boolean isScreenOn(Context context) {
        // isInteractive is true while the device is awake and ready for input.
        return context.getSystemService(PowerManager.class).isInteractive();
    }

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private AppUtils() {
    }
}

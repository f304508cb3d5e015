package util;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import settings.AppSettings;

/**
 * Static utilities.
 */
public final class AppUtils {

    // Start-up, theming and ads

    // Data layer

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    /** The number as the user's country writes it, or unchanged when it cannot be formatted. */
    public static String formatNumber(String number) {
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }

    /** Decodes an image and scales it to width x height pixels. */
    public static Bitmap decodeScaledBitmap(byte[] data, float width, float height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    /** Draws a drawable, tinted with a colour resource, into a square bitmap (for RemoteViews). */
    public static Bitmap createIconBitmap(int drawableRes, int colorRes, int sizePx) {
        Context context = AppSettings.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_ATOP);
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, sizePx, sizePx);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean isKeyguardLocked(Context context) {
        return context.getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    public static boolean isScreenOn(Context context) {
        return context.getSystemService(PowerManager.class).isInteractive();
    }

    // Blocklist and call history

    // Settings, premium and permissions

    private AppUtils() {
    }
}

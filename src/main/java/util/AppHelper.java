package util;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import dialog.NoteDialog;
import res.ColorRes;
import settings.AppSettings;

/**
 * Static helpers that tie the app's parts together.
 */
public final class AppHelper {

    // Start-up, theming and ads

    // Data layer

    // Recents and contact lists

    // Main screen

    // Dial pad and calls

    // Blocklist and call history

    /** Text colour of the blocklist's tab strip: the user's text colour, or null for the theme's. */
    public static Integer getTabTextColor() {
        return getCustomTextColor();
    }

    /** Gives the normal state (index 3) of a list row background the dark background colour. */
    public static void applyDarkBackground(StateListDrawable background) {
        GradientDrawable normal = (GradientDrawable) getStateDrawable(background, 3);
        normal.mutate();
        normal.setColor(ContextCompat.getColor(AppSettings.getContext(), ColorRes.backgroundDark));
    }

    /** Whether the device has a network connection; may run on a worker thread. */
    public static boolean isOnline() {
        return AppUtils.isOnline();
    }

    /** Shows the notes kept for a number and lets the user add one. */
    public static void showNoteDialog(String number, String accountId, Activity activity) {
        new NoteDialog(number, activity).show();
    }

    /** Redraws a view group and its direct children, e.g. after their drawables were tinted. */
    public static void invalidateViews(ViewGroup group) {
        group.invalidate();
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).invalidate();
        }
    }

    // Settings, premium and permissions

    private AppHelper() {
    }
}

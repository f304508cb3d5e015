package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import org.json.JSONObject;

import callback.ResponseCallback;
import co.caldeto.dialer.R;
import config.ProfileInfo;
import logging.AppLogFactory;
import model.ColorTheme;
import model.ThemeMode;
import settings.AppSettings;
import strings.StringDecoder;

/**
 * Static helpers that tie the app's parts together.
 */
public final class AppHelper {

    // Start-up, theming and ads

    // Data layer

    // Recents and contact lists

    // Main screen

    /** Least time between two rate prompts, and from the first launch to the first one. */
    static final long RATE_PROMPT_INTERVAL = 3 * 24 * 60 * 60 * 1000L;
    /** Least time between two premium prompts, and from the first launch to the first one. */
    static final long SETTINGS_PROMPT_INTERVAL = 7 * 24 * 60 * 60 * 1000L;

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppSettings.getContext());
    }

    /** A 1 dp line for list dividers, light on the dark theme and dark otherwise. */
    public static Drawable getDividerDrawable() {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(ThemeMode.DARK.equals(AppSettings.getThemeMode()) ? 0x1FFFFFFF : 0x1F000000);
        divider.setSize(0, (int) AppUtils.dpToPx(1, AppSettings.getContext()));
        return divider;
    }

    /** Tints a button's background with the current palette. */
    public static void applyTint(View button) {
        ColorTheme theme = AppSettings.getColorTheme() != null ? AppSettings.getColorTheme() : AppSettings.getDefaultTheme();
        button.setBackgroundTintList(ColorStateList.valueOf(getPrimaryColor(theme)));
    }

    /** Refreshes the app's copy of the system contacts. */
    public static void clearCache() {
        try {
            initContacts();
        } catch (Exception e) {
            AppLogFactory.getLogger("AppHelper").error("contacts refresh failed", e);
        }
    }

    public static boolean isDefaultDialer(Context context) {
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        return context.getPackageName().equals(telecom.getDefaultDialerPackage());
    }

    /** Whether the call log can be read. */
    public static boolean isReady() {
        return ContextCompat.checkSelfPermission(AppSettings.getContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app handles the calls itself, i.e. is the default dialer. */
    public static boolean isReady(Activity activity) {
        return isDefaultDialer(activity);
    }

    /**
     * The rate prompt is due unless the app was rated (from the prompt or the menu), and only once
     * RATE_PROMPT_INTERVAL has passed since the first launch and since it was last put off.
     */
    public static boolean shouldPromptRate() {
        SharedPreferences prefs = getPreferences();
        if (prefs.getBoolean(StringDecoder.decode(-4145959811454416112L), false)
                || prefs.getBoolean(StringDecoder.decode(-4145853755826975984L), false)) {
            return false;
        }
        long putOff = Math.max(prefs.getLong(StringDecoder.decode(-4145960803591861488L), 0L),
                prefs.getLong(StringDecoder.decode(-4145960043382650096L), 0L));
        return System.currentTimeMillis() - Math.max(putOff, AppSettings.getFirstLaunchTime()) > RATE_PROMPT_INTERVAL;
    }

    /**
     * The premium prompt is due once SETTINGS_PROMPT_INTERVAL has passed since the first launch,
     * since it was last shown and since the premium screen was last opened.
     */
    public static boolean shouldPromptSettings() {
        SharedPreferences prefs = getPreferences();
        long last = Math.max(prefs.getLong(StringDecoder.decode(-4145960910966043888L), 0L),
                prefs.getLong(StringDecoder.decode(-4145853699992401136L), 0L));
        return System.currentTimeMillis() - Math.max(last, AppSettings.getFirstLaunchTime()) > SETTINGS_PROMPT_INTERVAL;
    }

    /**
     * Asks the profile server for the next promoted app; onResult gets a ProfileInfo, any failure
     * runs onError. Both arrive on the main thread.
     */
    public static void fetchProfiles(final ResponseCallback onResult, final Runnable onError) {
        final Handler main = new Handler(Looper.getMainLooper());
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = AppSettings.getContext().getString(R.string.mainscreen_profiles_url);
                    final ProfileInfo profile = new ProfileInfo(new JSONObject(AppUtils.readResponse(AppUtils.openConnection(url))));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onResult.onResult(profile);
                        }
                    });
                } catch (Exception e) {
                    main.post(onError);
                }
            }
        });
    }

    public static int getPrimaryColor(ColorTheme theme) {
        return theme.getColor();
    }

    /** A lighter shade of the palette, for the resting state of its buttons. */
    public static int getSecondaryColor(ColorTheme theme) {
        return ColorUtils.blendARGB(theme.getColor(), Color.WHITE, 0.25f);
    }

    // Dial pad and calls

    // Blocklist and call history

    // Settings, premium and permissions

    private AppHelper() {
    }
}

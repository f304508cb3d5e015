/*
 * Asks the user to rate the app in a store and records the outcome in the default shared
 * preferences. Each time onCreate runs, it stores an incremented show counter, resets two other
 * stored longs to -1, and colours the accept button from the active colour theme. The accept
 * button opens a store URL picked by the AppUtils store checks, then records a flag, a timestamp
 * and a zeroed value. The later button and the back key only store a timestamp. Every exit path
 * ends with closeActivity on the hosting MainActivity.
 */
package dialog;

import co.caldeto.dialer.R;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.caldeto.dialer.activity.MainActivity;

import strings.StringDecoder;
import model.ColorTheme;
import model.ThemeMode;
import settings.AppSettings;
import util.AppHelper;
import util.AppUtils;

public class RatePromptDialog extends BaseDialog {

    /**
     * Kept as a MainActivity so that every exit path can call closeActivity on it.
     */
    MainActivity activity;
    TextView messageView;
    Button rateButton;
    Button laterButton;
    /**
     * Assigned in onCreate; onBackPressed and the button listeners depend on it being set by then.
     */
    SharedPreferences preferences;

    public RatePromptDialog(MainActivity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void bindViews() {
        messageView = findViewById(R.id.tv_title);
        rateButton = findViewById(R.id.bt_accept);
        laterButton = findViewById(R.id.bt_later);
    }

    /**
     * Back behaves like the later button: it records the current time and closes the host activity
     * instead of only dismissing the dialog.
     */
    @Override
    public void onBackPressed() {
        preferences.edit().putLong(StringDecoder.decode(-4145960043382650096L), System.currentTimeMillis()).apply();

        activity.closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, R.layout.dialog_rate);

        messageView.setText(R.string.rate_dialog_message);

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing value reads as 0, so the stored counter starts at 1. The commit below writes
        // synchronously, unlike the apply calls after it.
        long counter = preferences.getLong(StringDecoder.decode(-4145959923123565808L), 0) + 1;

        preferences.edit().putLong(StringDecoder.decode(-4145959953188336880L), counter).commit();
        preferences.edit().putLong(StringDecoder.decode(-4145959983253107952L), -1L).apply();
        preferences.edit().putLong(StringDecoder.decode(-4145960013317879024L), -1L).apply();


        // Uses the saved colour theme, falling back to the default theme when none is saved.
        ColorTheme theme = null;

        if (AppSettings.getColorTheme() != null) {
            theme = AppSettings.getColorTheme();
        } else {
            theme = AppSettings.getDefaultTheme();
        }

        int textColor = -1;

        // A theme that clashes with the current mode is replaced by its substitute. If the mode is
        // neither DARK nor LIGHT, textColor stays -1, which as an ARGB int is opaque white.
        if (ThemeMode.DARK.equals(AppSettings.getThemeMode())) {
            if (ColorTheme.DARK_MODE_CLASH.equals(theme)) {
                theme = ColorTheme.DARK_MODE_SUBSTITUTE;
            }

            textColor = ContextCompat.getColor(getContext(), R.color.text_dark_theme);

        } else if (ThemeMode.LIGHT.equals(AppSettings.getThemeMode())) {
            if (ColorTheme.LIGHT_MODE_CLASH.equals(theme)) {
                theme = ColorTheme.LIGHT_MODE_SUBSTITUTE;
            }

            textColor = ContextCompat.getColor(getContext(), R.color.text_light_theme);
        }

        // The background must be a StateListDrawable whose states 1 and 0 are GradientDrawables,
        // or these casts throw ClassCastException. The pressed state gets the primary colour and
        // the released state the secondary one.
        StateListDrawable selector = (StateListDrawable) rateButton.getBackground();

        GradientDrawable pressed = (GradientDrawable) AppHelper.getStateDrawable(selector, 1);
        pressed.setColor(AppHelper.getPrimaryColor(theme));

        GradientDrawable released = (GradientDrawable) AppHelper.getStateDrawable(selector, 0);
        released.setColor(AppHelper.getSecondaryColor(theme));

        rateButton.setTextColor(textColor);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String appPackageName = AppSettings.getContext().getPackageName();

                    String storeUrl = null;

                    // The URL template depends on which store check in AppUtils holds.
                    if (AppUtils.isPrimaryStore()) {
                        storeUrl = String.format(StringDecoder.decode(-4145959489331868912L), appPackageName);
                    } else if (AppUtils.isSecondaryStore()) {
                        storeUrl = String.format(StringDecoder.decode(-4145959596706051312L), appPackageName);
                    }


                    // Any exception while building or starting this intent is caught and logged,
                    // and the preference writes below are then skipped.
                    Intent intentRate = new Intent(StringDecoder.decode(-4145959695490299120L), Uri.parse(storeUrl));

                    activity.startActivity(intentRate);

                    // These three writes run only after startActivity returns without throwing.
                    preferences.edit().putBoolean(StringDecoder.decode(-4145959811454416112L), true).apply();
                    preferences.edit().putLong(StringDecoder.decode(-4145959837224219888L), System.currentTimeMillis()).apply();
                    preferences.edit().putLong(StringDecoder.decode(-4145959867288990960L), 0).apply();

                } catch (Exception ex) {
                    logger.error(StringDecoder.decode(-4145959897353762032L), ex);
                } finally {
                    // The host is closed whether or not the store opened.
                    activity.closeActivity();
                }
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later stores only the current time, then closes the host.
                preferences.edit().putLong(StringDecoder.decode(-4145960803591861488L), System.currentTimeMillis()).apply();
                activity.closeActivity();
            }
        });

        // red text colour for the later button, chosen by the theme setting
        if (ThemeMode.DARK.value().equals(AppSettings.getSettings().themeMode)) {
            // The check compares ThemeMode.value() with the raw themeMode string in the settings
            // object. Any other value keeps the layout's text colour.
            laterButton.setTextColor(getContext().getResources().getColor(R.color.light_color_red));

        } else if (ThemeMode.LIGHT.value().equals(AppSettings.getSettings().themeMode)) {
            laterButton.setTextColor(getContext().getResources().getColor(R.color.dark_color_red));
        }
    }
}

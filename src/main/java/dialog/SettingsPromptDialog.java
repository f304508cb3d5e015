/*
 * Points the user to the premium screen and keeps its own bookkeeping in the default shared
 * preferences. Each time onCreate runs, it stores an incremented show counter and the current
 * time, then colours the accept button from the active colour theme. Accepting opens the premium
 * screen through BaseActivity.openPremium; cancelling and pressing back only close the host. Every
 * exit path calls closeActivity on the hosting MainActivity rather than only dismissing the
 * dialog.
 */
package dialog;

import co.caldeto.dialer.R;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.caldeto.dialer.activity.BaseActivity;
import co.caldeto.dialer.activity.MainActivity;

import strings.StringDecoder;
import model.ColorTheme;
import model.ThemeMode;
import settings.AppSettings;
import util.AppHelper;

public class SettingsPromptDialog extends BaseDialog {
    MainActivity activity;
    SharedPreferences preferences;
    TextView titleView;
    Button settingsButton;
    Button cancelButton;

    public SettingsPromptDialog(MainActivity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void bindViews() {
        titleView = findViewById(R.id.tv_title);
        settingsButton = findViewById(R.id.bt_accept);
        cancelButton = findViewById(R.id.bt_later);
    }

    /**
     * Back closes the host activity without writing any preference.
     */
    @Override
    public void onBackPressed() {
        activity.closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, R.layout.dialog_settings);

        titleView.setText(R.string.settings_dialog_message);

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // A missing value reads as 0, so the stored counter starts at 1. Both writes here use
        // apply, which is asynchronous.
        long counter = preferences.getLong(StringDecoder.decode(-4145960833656632560L), 0) + 1;

        preferences.edit().putLong(StringDecoder.decode(-4145960872311338224L), counter).apply();


        // Records the time of this showing.
        preferences.edit().putLong(StringDecoder.decode(-4145960910966043888L), System.currentTimeMillis()).apply();

        ColorTheme theme = null;

        // Uses the saved colour theme, or the default theme when none is saved.
        if (AppSettings.getColorTheme() != null) {
            theme = AppSettings.getColorTheme();
        } else {
            theme = AppSettings.getDefaultTheme();
        }

        int textColor = -1;

        // A clashing theme is swapped for its substitute. textColor stays -1 (opaque white) when
        // the mode is neither DARK nor LIGHT.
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

        // The casts assume a StateListDrawable background whose states 1 and 0 are
        // GradientDrawables: primary colour when pressed, secondary when released.
        StateListDrawable selector = (StateListDrawable) settingsButton.getBackground();

        GradientDrawable pressed = (GradientDrawable) AppHelper.getStateDrawable(selector, 1);
        pressed.setColor(AppHelper.getPrimaryColor(theme));

        GradientDrawable released = (GradientDrawable) AppHelper.getStateDrawable(selector, 0);
        released.setColor(AppHelper.getSecondaryColor(theme));

        settingsButton.setTextColor(textColor);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                   // An exception from opening the premium screen is logged and swallowed, and the
                   // finally block still closes the host.
                   BaseActivity.openPremium(activity);
                } catch (Exception ex) {
                    logger.error(StringDecoder.decode(-4145961559506105584L), ex);
                } finally {
                    activity.closeActivity();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeActivity();
            }
        });

        // red text colour for the cancel button, chosen by the theme setting
        if (ThemeMode.DARK.value().equals(AppSettings.getSettings().themeMode)) {
            // Compares the stored theme-mode string with ThemeMode.value(). An unmatched value
            // keeps the layout's text colour.
            cancelButton.setTextColor(getContext().getResources().getColor(R.color.light_color_red));

        } else if (ThemeMode.LIGHT.value().equals(AppSettings.getSettings().themeMode)) {
            cancelButton.setTextColor(getContext().getResources().getColor(R.color.dark_color_red));
        }
    }
}

/*
 * Builds one row per ColorTheme through ChoiceActivity.addChoice, each with its swatch and name,
 * and checks the row whose value() equals the string extra the screen was started with.
 */
package co.caldeto.dialer.activity;

import android.content.Intent;
import android.os.Bundle;

import co.caldeto.dialer.R;
import model.ColorTheme;
import strings.StringDecoder;

/**
 * Colour theme picker, started by SettingsActivity with the current theme's value; a pick returns
 * the chosen ColorTheme.value().
 */
public class ColorChooserActivity extends ChoiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateThemed(savedInstanceState, R.layout.activity_choice, R.string.color_title, null);
        // onCreateThemed may already have finished the screen; in that case the ads are not
        // refreshed.
        if (isFinishing()) return;
        refreshAds();
    }

    @Override
    void initViews() {
        super.initViews();
        String current = getIntent().getStringExtra(StringDecoder.decode(-4145846454382572784L));
        for (ColorTheme theme : ColorTheme.values()) {
            // A missing extra leaves current null, so no row is checked.
            addChoice(theme.getColor(), theme.getName(), theme.value().equals(current),
                    new Intent().putExtra(StringDecoder.decode(-4145863445273195760L), theme.value()));
        }
    }
}

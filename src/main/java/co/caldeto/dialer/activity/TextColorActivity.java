/*
 * initViews builds the colour list from the theme mode's default colour, then the fixed COLORS,
 * then the current colour from the int extra if it is none of these. It adds one row per colour
 * through addChoice. The first row is titled with the default string and the others with their hex
 * RGB; each row returns its colour as an int extra.
 */
package co.caldeto.dialer.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import co.caldeto.dialer.R;
import model.ThemeMode;
import settings.AppSettings;
import strings.StringDecoder;

/**
 * Text colour picker, started by SettingsActivity with the current text colour. It offers the
 * theme's default text colour first, then a few fixed colours and the current one if it is none
 * of these; a pick returns the chosen colour.
 */
public class TextColorActivity extends ChoiceActivity {

    private static final int[] COLORS = {0xFF000000, 0xFF616161, 0xFFFFFFFF, 0xFFD32F2F, 0xFFF57C00,
            0xFF388E3C, 0xFF1976D2, 0xFF7B1FA2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateThemed(savedInstanceState, R.layout.activity_choice, R.string.text_color_title, null);
        if (isFinishing()) return;
        refreshAds();
    }

    @Override
    void initViews() {
        super.initViews();
        int defaultColor = ContextCompat.getColor(this,
                ThemeMode.DARK.equals(AppSettings.getThemeMode()) ? R.color.text_dark : R.color.text_light);
        // Without the extra, the default colour counts as current, so its row is checked.
        int current = getIntent().getIntExtra(StringDecoder.decode(-4145862551919998192L), defaultColor);
        List<Integer> colors = new ArrayList<>();
        colors.add(defaultColor);
        for (int color : COLORS) {
            colors.add(color);
        }
        if (!colors.contains(current)) {
            colors.add(current);
        }
        for (int i = 0; i < colors.size(); i++) {
            int color = colors.get(i);
            // Alpha is masked off for the title, so 0xFFD32F2F shows as #D32F2F. A colour that
            // appears twice, such as a default equal to one of COLORS, has every copy checked.
            addChoice(color, i == 0 ? getString(R.string.text_color_default)
                            : String.format("#%06X", color & 0xFFFFFF), color == current,
                    new Intent().putExtra(StringDecoder.decode(-4145863479632934128L), color));
        }
    }
}

/*
 * Builds a state-list drawable for text fields from two rounded outlines drawn with
 * GradientDrawable, and the view's focus state chooses which one shows.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import model.ColorTheme;
import settings.AppSettings;

/**
 * The classic-mode text-field background: a frame in the colour theme's colour while focused, a
 * thin grey one otherwise.
 */
public class TextFieldBackground extends StateListDrawable {

    public TextFieldBackground(Context context) {
        // Falls back to the default theme when no colour theme is set.
        ColorTheme theme = AppSettings.getColorTheme() != null ? AppSettings.getColorTheme() : AppSettings.getDefaultTheme();
        // The focused state must be added first: a StateListDrawable picks the first matching
        // state set, and the empty set matches every state, so it would hide the focused frame if
        // added earlier.
        addState(new int[]{android.R.attr.state_focused}, frame(context, 2, theme.getColor()));
        addState(new int[0], frame(context, 1, Color.GRAY));
    }

    private static GradientDrawable frame(Context context, int widthDp, int color) {
        GradientDrawable frame = new GradientDrawable();
        // The cast drops any fraction of the pixel width, while the corner radius keeps it as a
        // float.
        frame.setStroke((int) AppUtils.dpToPx(widthDp, context), color);
        frame.setCornerRadius(AppUtils.dpToPx(4, context));
        return frame;
    }
}

/*
 * Builds pressed, disabled and default backgrounds from the current colour theme, falling back to
 * the default theme when none is set, and makes the text white.
 */
package customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import model.ColorTheme;
import settings.AppSettings;
import util.AppUtils;

/**
 * A button filled with the colour theme's colour. Its background is a StateListDrawable whose
 * children are gradients: 0 pressed (lighter), 1 disabled (grey), 2 any other state.
 */
public class ColoredButton extends Button {

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ColorTheme theme = AppSettings.getColorTheme() != null ? AppSettings.getColorTheme() : AppSettings.getDefaultTheme();
        float[] hsv = AppUtils.toHsv(theme.getColor());
        // Pressed shade: saturation is multiplied by 0.7 and value by 1.2, so hue 200 with S 0.8
        // and V 0.5 becomes S 0.56 and V 0.6.
        hsv[1] *= .70f;
        hsv[2] *= 1.2f;
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the empty set added last only
        // catches states the first two miss.
        states.addState(new int[]{android.R.attr.state_pressed}, shape(Color.HSVToColor(hsv)));
        states.addState(new int[]{-android.R.attr.state_enabled}, shape(Color.GRAY));
        states.addState(new int[0], shape(theme.getColor()));
        setBackground(states);
        setTextColor(Color.WHITE);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(AppUtils.dpToPx(4, getContext()));
        return shape;
    }
}

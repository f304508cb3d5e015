/*
 * A plain View whose only drawing is the divider colour resource, set as its background.
 */
package customview;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import co.caldeto.dialer.R;

/**
 * A thin divider line between list rows; its parent gives it its 1-dp height.
 */
public class DividerView extends View {

    public DividerView(Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(context, R.color.divider));
    }
}

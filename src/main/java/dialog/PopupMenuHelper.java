/*
 * The two shorter constructors pass false for the missing flags to the full one. That constructor
 * builds a vertical list with one padded, tinted row per map entry, in the map's iteration order.
 * show opens the window as a drop-down from the anchor, and isShowing and dismiss act on the same
 * window.
 */
package dialog;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

import callback.ValueCallback;
import util.AppUtils;

/**
 * A popup list of titles with icons (in the theme colour), anchored on a view. A tap closes it
 * and hands the title to the callback.
 */
public class PopupMenuHelper {

    private final View anchor;
    private final PopupWindow window;

    public PopupMenuHelper(View anchor, Map<String, Drawable> items, ValueCallback onPick) {
        this(anchor, items, onPick, false, false);
    }

    /** overlapAnchor: the popup covers the anchor instead of opening below it. */
    public PopupMenuHelper(View anchor, Map<String, Drawable> items, ValueCallback onPick, boolean overlapAnchor) {
        this(anchor, items, onPick, overlapAnchor, false);
    }

    /** matchAnchorWidth: the popup is as wide as the anchor. */
    public PopupMenuHelper(View anchor, Map<String, Drawable> items, ValueCallback onPick, boolean overlapAnchor,
                           boolean matchAnchorWidth) {
        this.anchor = anchor;
        LinearLayout list = new LinearLayout(anchor.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for this screen. It serves both as the row padding and as the
        // gap between icon and text.
        int padding = (int) AppUtils.dpToPx(16, anchor.getContext());
        window = new PopupWindow(anchor.getContext(), null, android.R.attr.popupMenuStyle);
        window.setContentView(list);
        // The anchor's width is read when the helper is built, and an anchor that has not been
        // laid out yet has width 0.
        window.setWidth(matchAnchorWidth ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives key events such as Back.
        window.setFocusable(true);
        window.setOverlapAnchor(overlapAnchor);
        for (Map.Entry<String, Drawable> item : items.entrySet()) {
            TextView row = new TextView(anchor.getContext());
            row.setText(item.getKey());
            row.setPadding(padding, padding, padding, padding);
            // mutate gives this drawable its own state, so the tint does not change other users of
            // the same resource. Every item needs a non-null icon.
            Drawable icon = item.getValue().mutate();
            icon.setColorFilter(AppUtils.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            row.setCompoundDrawablePadding(padding);
            // The window is dismissed before the callback runs, so the popup is already closed
            // when the picked title is handed over.
            row.setOnClickListener(v -> {
                window.dismiss();
                onPick.onValue(item.getKey());
            });
            list.addView(row);
        }
    }

    public void show() {
        window.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }
}

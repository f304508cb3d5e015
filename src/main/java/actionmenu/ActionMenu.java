/*
 * Builds and shows a popup list of action rows. The constructor makes a vertical LinearLayout the
 * content of a wrap-sized PopupWindow in the popup-menu style. setItems fills that layout and
 * showAt displays it. Each row's click handler dismisses the window before it passes the item to
 * the Listener, and setItems can run again to replace the rows.
 */
package actionmenu;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import util.AppUtils;

/**
 * The main popup menu: one row per item (title and an icon in the theme colour), shown at the top
 * end of the screen. A tap closes it and reports the item to the listener.
 */
public class ActionMenu {

    private final Activity activity;
    private final Listener listener;
    private final LayoutInflater inflater;
    private final LinearLayout list;
    private final PopupWindow window;

    public ActionMenu(Activity activity, Listener listener, LayoutInflater inflater) {
        this.activity = activity;
        this.listener = listener;
        this.inflater = inflater;
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        window = new PopupWindow(activity, null, android.R.attr.popupMenuStyle);
        window.setContentView(list);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** A cancelable menu closes on a tap outside it or on Back. */
    public void setCancelable(boolean cancelable) {
        // Focusable lets Back reach the window, and outside-touchable lets a tap elsewhere dismiss
        // it; the one flag sets both.
        window.setFocusable(cancelable);
        window.setOutsideTouchable(cancelable);
    }

    public void setItems(List<ActionItem> items) {
        // Old rows are cleared first, so a second call replaces the rows instead of adding to
        // them.
        list.removeAllViews();
        for (ActionItem item : items) {
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
            row.setText(item.getTitle());
            // mutate gives this row its own drawable state, so the colour filter does not tint
            // other users of the same icon resource.
            Drawable icon = activity.getDrawable(item.getIcon()).mutate();
            icon.setColorFilter(AppUtils.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            row.setCompoundDrawablePadding((int) AppUtils.dpToPx(16, activity));
            row.setOnClickListener(v -> {
                // Because the window is dismissed before the callback, the listener always sees
                // the menu already closed.
                window.dismiss();
                listener.onItemSelected(item);
            });
            list.addView(row);
        }
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    public void showAt(ViewGroup root) {
        // Both offsets are 0, so the menu sits in the top end corner of root's window.
        window.showAtLocation(root, Gravity.TOP | Gravity.END, 0, 0);
    }

    public interface Listener {
        void onItemSelected(ActionItem item);
    }
}

/*
 * Caches the views of one base row, so binding code does not search the layout again. Each lookup
 * gives null when the row's layout has no view with that id, so binding code must check a field
 * before using it.
 */
package app.blocklist.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.caldeto.dialer.R;

/**
 * Holder of a list's base row (the null items of BaseAdapter). A base-row layout holds the views
 * it needs; the others stay null.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public View layout;
    public TextView title;
    public ImageView icon;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;

    public BaseViewHolder(View view) {
        super(view);
        // The row's root view itself, kept as the one field that is never null.
        layout = view;
        title = view.findViewById(R.id.base_title);
        icon = view.findViewById(R.id.base_icon);
        titleText = view.findViewById(R.id.base_title_text);
        subtitleText = view.findViewById(R.id.base_subtitle_text);
        detailText = view.findViewById(R.id.base_detail_text);
    }
}

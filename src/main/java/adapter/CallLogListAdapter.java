/*
 * Lists one number's calls and lets rows be selected. Binding first lets the base class handle the
 * ad row, then fills in the direction icon, date and talk time. The selection is a map from each
 * call to its current row, and there is no separate mode flag: selection is on while the map has
 * entries. Every change to the map ends in activity.onSelectionChanged, and row tints reuse
 * CallLogAdapter.tint.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.blocklist.adapter.BaseAdapter;
import app.dao.ContactEntry;
import co.caldeto.dialer.R;
import co.caldeto.dialer.activity.CallLogsForPhoneNumberActivity;
import model.ColorTheme;
import model.ListConfig;
import types.CallDirection;
import settings.AppSettings;
import util.AppHelper;

/**
 * The calls of one number in CallLogsForPhoneNumberActivity: direction, date and talk time of each.
 * A long press, or a tap while rows are selected, toggles a row's selection.
 */
public class CallLogListAdapter extends BaseAdapter {

    private final CallLogsForPhoneNumberActivity activity;
    private final Map<ContactEntry, View> selected = new HashMap<>();
    private final int highlightColor;
    /** Normal colour of the row background, read from the first row bound. */
    private Integer defaultTint;
    private final Integer textColor = AppHelper.getCustomTextColor();
    /**
     * Short date plus short time in the device locale, shared by all rows.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public CallLogListAdapter(Collection<ContactEntry> calls, CallLogsForPhoneNumberActivity activity) {
        super(calls, R.layout.call_item, R.layout.extra_view_entry_action, false, ListConfig.DEFAULT, activity);
        this.activity = activity;
        ColorTheme theme = AppSettings.getColorTheme();
        this.highlightColor = AppHelper.getHighlightColor(theme != null ? theme : AppSettings.getDefaultTheme());
    }

    static class CallViewHolder extends RecyclerView.ViewHolder {
        final ImageView type;
        final TextView date;
        final TextView duration;

        CallViewHolder(View root) {
            super(root);
            type = root.findViewById(R.id.call_type);
            date = root.findViewById(R.id.call_date);
            duration = root.findViewById(R.id.call_duration);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null items are the ad row; calls get 446745, a type of their own.
        return getItem(position) == null ? 345801289 : 446745;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 345801289) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return new CallViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.call_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == 345801289) {
            return;
        }
        final ContactEntry call = (ContactEntry) getItem(position);
        final CallViewHolder h = (CallViewHolder) holder;
        // This is read before this adapter has tinted any row, so it is the layout's own colour.
        if (defaultTint == null) {
            defaultTint = BaseAdapter.getBackgroundColor(h.itemView);
        }
        // Compares call.type with each known direction's value in turn; any other value gets
        // resource 0.
        h.type.setImageResource(CallDirection.INCOMING.value().equals(call.type) ? R.drawable.incoming
                : CallDirection.OUTGOING.value().equals(call.type) ? R.drawable.outgoing
                : CallDirection.MISSED.value().equals(call.type) ? R.drawable.missed
                : CallDirection.REJECTED.value().equals(call.type) ? R.drawable.rejected
                : CallDirection.BLOCKED.value().equals(call.type) ? R.drawable.blocked : 0);
        h.date.setText(dateFormat.format(call.date));
        // duration is in milliseconds and is cut to whole seconds. Example: 125400 becomes 125
        // seconds and shows as "2:05". Hours are not split out, so 3725 seconds shows as "62:05".
        int seconds = call.duration / 1000;
        // Locale.ROOT keeps the digits ASCII whatever the device locale is.
        h.duration.setText(String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60));
        if (textColor != null) {
            h.date.setTextColor(textColor);
            h.duration.setTextColor(textColor);
        }
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps select only once at least one row is selected, because the check is whether
                // the map is non-empty.
                if (isSelectionActive()) {
                    toggleSelection(h.itemView, call);
                }
            }
        });
        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                toggleSelection(h.itemView, call);
                return true;
            }
        });
        // A recycled row may now show this call, so the stored row is replaced.
        if (selected.containsKey(call)) {
            selected.put(call, h.itemView);
        }
        // Every bind resets the tint, so a recycled row never keeps a stale highlight.
        CallLogAdapter.tint(h.itemView, selected.containsKey(call) ? highlightColor : defaultTint);
    }

    private void toggleSelection(View row, ContactEntry call) {
        // remove both tests and deselects: a non-null result means the call was selected.
        if (selected.remove(call) != null) {
            CallLogAdapter.tint(row, defaultTint);
        } else {
            selected.put(call, row);
            CallLogAdapter.tint(row, highlightColor);
        }
        // This runs after each toggle, so when the last call is deselected, isSelectionActive is
        // already false when the activity hears of it.
        activity.onSelectionChanged();
    }

    public void handleScroll(int state) {
        onScrollState(state);
    }

    public boolean isSelectionActive() {
        return !selected.isEmpty();
    }

    public void exitSelection() {
        // Rows are reset before the map is cleared, because the map is the only record of which
        // rows are tinted.
        for (View row : selected.values()) {
            CallLogAdapter.tint(row, defaultTint);
        }
        selected.clear();
        activity.onSelectionChanged();
    }
}

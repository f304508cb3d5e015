/*
 * Shows blocklist rules and keeps a multi-selection of them. The selection lives in a map from
 * each rule to the row view now showing it, and toggleSelection keeps that map, the row tints and
 * the activity's buttons and counter in step. The bulk actions read the map and write to
 * RecordStore and to AppHelper's blocked-number state. Each ends with clearSelection, which
 * untints the rows, hides the activity's selection views and leaves selection mode.
 */
package adapter;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.blocklist.adapter.BaseAdapter;
import app.dao.ContactRecord;
import app.store.RecordStore;
import app.type.CallAction;
import co.caldeto.dialer.R;
import co.caldeto.dialer.activity.BlocklistActivity;
import model.ColorTheme;
import model.ListConfig;
import model.SelectionEvent;
import strings.StringDecoder;
import task.Task;
import settings.AppSettings;
import util.AppHelper;
import util.AppUtils;

/**
 * The first tab of the blocklist: one row per blocklist rule (ContactRecord from RecordStore). A
 * long press, or any tap once selection mode is on, toggles a rule's selection; the screen's
 * buttons then act on the selected rules.
 */
public class CallLogAdapter extends BaseAdapter {

    private final BlocklistActivity activity;
    /**
     * Keys are the selected rules. Values are the rows last bound to them, so their tints can be
     * reset without a rebind.
     */
    private final Map<ContactRecord, View> selected = new HashMap<>();
    private boolean inSelectionMode;
    private final int highlightColor;
    /** Normal colour of the row background, read from the first row bound. */
    private Integer defaultTint;
    private final Integer textColor = AppHelper.getCustomTextColor();

    public CallLogAdapter(Collection<ContactRecord> rules, boolean flag, BlocklistActivity activity) {
        super(rules, R.layout.fragment_list_entry_details, R.layout.extra_view_entry_action, flag, ListConfig.DEFAULT, activity);
        this.activity = activity;
        ColorTheme theme = AppSettings.getColorTheme();
        this.highlightColor = AppHelper.getHighlightColor(theme != null ? theme : AppSettings.getDefaultTheme());
    }

    static class RuleViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;
        final TextView date;

        RuleViewHolder(View root) {
            super(root);
            name = root.findViewById(R.id.name);
            number = root.findViewById(R.id.number);
            date = root.findViewById(R.id.number_text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null items, the ad row, get the base class's type, and every rule gets 446744, so the
        // two kinds never share recycled holders.
        return getItem(position) == null ? 345801289 : 446744;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 345801289) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return new RuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_entry_details, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base call draws the ad only for a null item and returns at once for a rule, so it is
        // always made first.
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == 345801289) {
            return;
        }
        final ContactRecord rule = (ContactRecord) getItem(position);
        final RuleViewHolder h = (RuleViewHolder) holder;
        if (defaultTint == null) {
            // This is read on the first bind, before this adapter has tinted any row, so it
            // captures the layout's own colour and not the highlight.
            defaultTint = BaseAdapter.getBackgroundColor(h.itemView);
        }
        h.name.setText(rule.name);
        h.number.setText(rule.email);
        h.date.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(rule.created));
        if (textColor != null) {
            h.name.setTextColor(textColor);
            h.number.setTextColor(textColor);
            h.date.setTextColor(textColor);
        }
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside selection mode a plain tap does nothing; only a long press starts a
                // selection.
                if (inSelectionMode) {
                    toggleSelection(h.itemView, rule);
                }
            }
        });
        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                toggleSelection(h.itemView, rule);
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                return true;
            }
        });
        // A recycled row may now show this rule, so the stored row is replaced.
        if (selected.containsKey(rule)) {
            selected.put(rule, h.itemView);
        }
        // Every bind sets the tint, so a recycled row that last showed a selected rule loses the
        // highlight when it now shows an unselected one.
        tint(h.itemView, selected.containsKey(rule) ? highlightColor : defaultTint);
    }

    /** Colours the normal state (index 3) of the row background. */
    static void tint(View row, int color) {
        // If the background is not a StateListDrawable whose child 3 is a GradientDrawable, a cast
        // throws. mutate keeps the colour change on this row only.
        GradientDrawable normal = (GradientDrawable) AppHelper.getStateDrawable((StateListDrawable) row.getBackground(), 3);
        normal.mutate();
        normal.setColor(color);
    }

    private void toggleSelection(View row, ContactRecord rule) {
        if (!inSelectionMode) {
            // The first toggle calls the activity's showNormalMode and turns on selection mode
            // before the selection itself changes.
            activity.showNormalMode();
            inSelectionMode = true;
        }
        // remove returns a row only for a rule that was selected, so this one call both tests the
        // rule and deselects it.
        if (selected.remove(rule) != null) {
            tint(row, defaultTint);
        } else {
            selected.put(rule, row);
            tint(row, highlightColor);
        }
        // Block-all and delete act on any selection; the two number actions on a single rule.
        Collection<SelectionEvent> events = new ArrayList<>();
        events.add(SelectionEvent.BLOCK_ALL);
        events.add(SelectionEvent.DELETE);
        // Example: with one rule selected the activity gets four events; after a second rule is
        // selected only BLOCK_ALL and DELETE remain.
        if (selected.size() == 1) {
            events.add(SelectionEvent.ADD);
            events.add(SelectionEvent.MOVE);
        }
        activity.updateButtons(events);
        // Deselecting the last rule leaves selection mode, so the next plain tap does nothing
        // again.
        if (selected.isEmpty()) {
            clearSelection();
        }
        // This runs after clearSelection, so the count shows 0 once the last rule is deselected.
        activity.setCountText(selected.size());
    }

    public boolean isSelectionMode() {
        return inSelectionMode;
    }

    public void clearSelection() {
        for (View row : selected.values()) {
            tint(row, defaultTint);
        }
        selected.clear();
        activity.hideAllViews();
        inSelectionMode = false;
    }

    public void setSearchMode(boolean searching) {
        setFiltering(searching);
    }

    public void setScrollState(int state) {
        onScrollState(state);
    }

    /** The first number action on the selected rule's number, as the second tab's addSelected. */
    public void addSelected() {
        openNumber(StringDecoder.decode(-4145905394218775792L), StringDecoder.decode(-4145905510182892784L));
    }

    /** The second number action on the selected rule's number, as the second tab's moveSelected. */
    public void moveSelected() {
        openNumber(StringDecoder.decode(-4145905531657729264L), StringDecoder.decode(-4145905647621846256L));
    }

    private void openNumber(String action, String scheme) {
        // This needs a non-empty selection, or next() throws. The number actions are offered only
        // when exactly one rule is selected, so this is that rule.
        ContactRecord rule = selected.keySet().iterator().next();
        Intent intent = new Intent(action);
        // Separators are stripped before the scheme is joined, so "555-1234" goes in as "5551234".
        intent.setData(Uri.parse(scheme + PhoneNumberUtils.stripSeparators(rule.email)));
        activity.startActivity(intent);
    }

    /** Deletes the selected rules after confirmation and takes their numbers off the blocked map. */
    public void deleteSelected() {
        AppUtils.showConfirmDialog(R.string.title_dialog_delete_numbers, R.string.message_dialog_delete_numbers, new Task() {
            @Override
            public void run() {
                // This runs only after the user confirms. The store changes before the list does,
                // and clearSelection comes last because it empties the map the earlier steps read.
                RecordStore.getInstance().delete(selected.keySet());
                for (ContactRecord rule : selected.keySet()) {
                    AppHelper.onNumberUnblocked(rule);
                }
                removeItems(selected.keySet());
                clearSelection();
                AppUtils.showToast(R.string.toast_numbers_deleted);
            }
        }, activity);
    }

    /** Makes the selected rules reject their calls outright, whatever action they had. */
    public void blockSelected() {
        for (ContactRecord rule : selected.keySet()) {
            rule.action = CallAction.REJECT.value();
            RecordStore.getInstance().update(rule);
            AppHelper.onNumberBlocked(rule);
        }
        // Cleared only after the loop, because clearing empties the map the loop walks.
        clearSelection();
        AppUtils.showMessage(R.string.number_blocked);
    }
}

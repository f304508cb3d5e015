/*
 * Binds a mixed list of suggestion rows for the dial pad. Each item is either a ContactEntry
 * call-log row, which may carry a linked contact, or a CallEntry contact. onBindViewHolder reduces
 * both to a contact, a number and an account id, then fills in the name, number, optional date and
 * photo. Photos are decoded lazily into the contact's bitmap, and only while the list is idle;
 * setScrollState rebinds the rows when scrolling stops, so skipped photos load then. A tap hands
 * the number and account to the CallListener.
 */
package adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.dao.CallEntry;
import app.dao.ContactEntry;
import co.caldeto.dialer.R;
import co.caldeto.dialer.activity.DialActivity;
import util.AppHelper;
import util.AppUtils;

/**
 * The dial pad's suggestion list: contacts (CallEntry) and call-log rows (ContactEntry) for the
 * typed digits, or the recent calls before anything is typed. A tap calls the row's number.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /** Places a call; AppHelper.getCallListener() hands out AppHelper.placeCall. */
    public interface CallListener {
        void onCall(String number, String accountId, Activity activity);
    }

    /**
     * Holds only ContactEntry and CallEntry objects; any other type fails the cast in
     * onBindViewHolder.
     */
    final List<Object> items = new ArrayList<>();
    final CallListener listener;
    final DialActivity activity;
    /** Contact photos are decoded only while the list stands still. */
    boolean scrolling;

    public ContactAdapter(Collection items, CallListener listener, DialActivity activity) {
        // The elements are copied into this list, so later changes to the caller's collection do
        // not reach the list until setItems.
        this.items.addAll(items);
        this.listener = listener;
        this.activity = activity;
    }

    public void setItems(Collection items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /** When the list comes to rest, the rows are bound again so that their photos are decoded. */
    public void setScrollState(int state) {
        boolean wasScrolling = scrolling;
        scrolling = state != RecyclerView.SCROLL_STATE_IDLE;
        // Example: DRAGGING to IDLE rebinds the rows, while IDLE to IDLE or IDLE to DRAGGING does
        // not.
        if (wasScrolling && !scrolling) notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dial_suggestion_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Once per row, as the recents list does: a call-log row gets its number's contact, a contact its photo.
        AppHelper.loadEntry(position, items);
        Object item = items.get(position);
        CallEntry contact;
        String number;
        String accountId;
        // Hidden by default because holders are reused; only highlighted call-log rows show it
        // again.
        holder.date.setVisibility(View.GONE);
        if (item instanceof ContactEntry) {
            ContactEntry entry = (ContactEntry) item;
            contact = entry.callEntry;
            number = entry.number;
            accountId = entry.accountId;
            // The recent calls shown before anything is typed carry their date.
            if (entry.highlighted) {
                holder.date.setText(DateUtils.getRelativeTimeSpanString(entry.date.getTime()));
                holder.date.setVisibility(View.VISIBLE);
            }
        } else {
            contact = (CallEntry) item;
            number = contact.number;
            // A contact row has no account, so onCall gets null for it.
            accountId = null;
        }
        // Falls back to the number when there is no contact or the contact has no name.
        holder.name.setText(contact != null && contact.name != null ? contact.name : number);
        holder.number.setText(number);
        // The decoded bitmap is stored on the contact, so each photo is decoded at most once while
        // that object lives. Rows bound during scrolling show the placeholder until the rebind.
        if (contact != null && contact.photo != null && contact.bitmap == null && !scrolling) {
            float size = activity.getResources().getDimension(R.dimen.photo_size);
            contact.bitmap = AppUtils.toAvatarBitmap(AppUtils.decodeScaledBitmap(contact.photo, size, size));
        }
        if (contact != null && contact.bitmap != null) {
            holder.photo.setImageBitmap(contact.bitmap);
        } else {
            holder.photo.setImageResource(R.drawable.contact_placeholder);
        }
        // number and accountId are captured at each bind, so a reused holder calls the number it
        // shows now.
        holder.itemView.setOnClickListener(v -> listener.onCall(number, accountId, activity));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name, number, date;

        ViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.photo);
            name = view.findViewById(R.id.name);
            number = view.findViewById(R.id.number);
            date = view.findViewById(R.id.date);
        }
    }
}

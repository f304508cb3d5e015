/*
 * Binds contact rows (CallEntry items) into a RecyclerView for one of two hosts: a MainActivity or
 * a ChooseContactActivity. initResources, run from both constructors, resolves colors and tints
 * every icon once, and onBindViewHolder reuses them for each row. Each bind also loads entry
 * details lazily and wires the taps. With a MainActivity host, a tap expands one row's action
 * strip (built by addActionIcons), and a long press starts multi-selection. selectedEntries maps
 * each selected entry to its row view, which drives highlighting and the bottom-bar actions. Star
 * and block changes go through BlockList, EntryStore or RecordStore, then redraw the row and ask
 * MainActivity to reload its lists.
 */
package app.blocklist.adapter;

import util.AppHelper;
import util.AppUtils;

import app.dao.CallEntry;
import app.dao.ContactRecord;
import app.store.EntryStore;
import app.store.RecordStore;

import strings.StringDecoder;
import settings.AppSettings;
import model.CallType;
import model.ListConfig;
import model.SelectionEvent;
import model.ThemeMode;

import contacts.BlockList;
import lookup.ContactLookup;
import query.ContactQuery;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import task.Task;
import dialog.NumberDialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.caldeto.dialer.activity.CallLogsForPhoneNumberActivity;
import co.caldeto.dialer.activity.ChooseContactActivity;
import co.caldeto.dialer.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactAdapter extends BaseAdapter {

    /**
     * Prefetch mark used by onBindViewHolder. At -1, the first loaded bind (position 0 > -7)
     * already triggers a prefetch: the mark becomes 17 and a task loads 18 rows starting at 0.
     */
    private int prefetchPosition = -1;
    /**
     * Adapter position whose action strip is visible; -1 means none. A tap sets it,
     * setExpandedPosition sets it, and removeFavorite resets it when a row is removed.
     */
    private int expandedPosition = -1;
    /**
     * Keys are the selected entries. Values are the row view last bound for each one; a rebind
     * replaces the view, so resets reach the view now on screen. HashMap key order is unspecified,
     * so the single-entry actions below are only meaningful with exactly one key.
     */
    Map selectedEntries = new HashMap();
    private int normalColor;
    private int selectedColor;
    Drawable placeholderDrawable;
    /**
     * True from the first toggleSelection until clearSelection.
     */
    private boolean selectionMode;
    private int textColor;
    /**
     * Call-type icons keyed by CallType.value(); a bind looks them up by entry.type.
     */
    Map typeIcons;
    /**
     * Padding applied on all four sides of each action icon, derived from iconSize.
     */
    private int iconOffset;
    /**
     * Width and height of each square action icon view in the strip.
     */
    private int iconSize;
    Drawable callIcon;
    Drawable extraCallIcon;
    Drawable extraMessageIcon;
    Drawable addContactIcon;
    Drawable removeContactIcon;
    Drawable blockIcon;
    Drawable unblockIcon;
    Drawable deleteIcon;
    Drawable historyIcon;
    Drawable moreIcon;
    Drawable altCallIcon;
    Drawable smsIcon;
    /**
     * Holds the active subscriptions only when the permission check in initResources passes.
     */
    List subscriptions = new ArrayList<>();
    MainActivity mainActivity;
    ChooseContactActivity chooseContactActivity;
    /**
     * Null until the first row bind copies it from that row's background; resetBackground unboxes
     * it, so a reset needs a prior bind.
     */
    private Integer pressedColor;

    public ContactAdapter(Collection collection, boolean showAds, MainActivity mainActivity) {
        super(collection, LayoutRes.contactItem, LayoutRes.listItem, showAds, ListConfig.CONTACTS, mainActivity);
        this.mainActivity = mainActivity;
        initResources();
    }

    public ContactAdapter(Collection collection, ChooseContactActivity chooseContactActivity) {
        super(collection,LayoutRes.contactItem, LayoutRes.listItem, false, ListConfig.CONTACTS, chooseContactActivity);
        this.chooseContactActivity = chooseContactActivity;
        initResources();
    }

    /**
     * Reads context, accentColor, themeMode and textColorOverride from the base class, so it runs
     * after the super constructor. Each action drawable is mutate()d before its color filter is
     * set, so the tint stays on this adapter's copy instead of the drawable state shared by other
     * users of the same resource.
     */
    private void initResources() {
        this.normalColor = ContextCompat.getColor(this.context, ColorRes.listBackground);
        this.selectedColor = AppHelper.getHighlightColor(this.accentColor);
        this.placeholderDrawable = this.context.getResources().getDrawable(Drawables.contactPlaceholder);
        int iconColor = AppHelper.getIconColor(this.accentColor);
        this.placeholderDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        this.textColor = AppHelper.getAvatarTextColor(iconColor);
        // Without the permission the subscription list stays the empty list created with the
        // field.
        if (ContextCompat.checkSelfPermission(this.context, StringDecoder.decode(-4145900124293903600L)) == PackageManager.PERMISSION_GRANTED) {
            this.subscriptions = ((SubscriptionManager) this.context.getSystemService(StringDecoder.decode(-4145900278912726256L))).getActiveSubscriptionInfoList();
        }
        int actionColor = -1;
        this.typeIcons = new HashMap();
        // Precedence: textColorOverride, then the dark-theme parsed color, then the light-theme
        // resource. Otherwise -1, which as an ARGB int is 0xFFFFFFFF, opaque white.
        int typeColor = this.textColorOverride != null ? this.textColorOverride : ThemeMode.DARK.equals(this.themeMode) ? Color.parseColor(StringDecoder.decode(-4145900412056712432L)) : ThemeMode.LIGHT.equals(this.themeMode) ? ContextCompat.getColor(this.context, ColorRes.altIcon) : -1;
        if (this.textColorOverride != null) {
            actionColor = this.textColorOverride;
        } else if (ThemeMode.DARK.equals(this.themeMode)) {
            actionColor = ContextCompat.getColor(this.context, ColorRes.actionIcon);
        } else if (ThemeMode.LIGHT.equals(this.themeMode)) {
            actionColor = ContextCompat.getColor(this.context, ColorRes.altIcon);
        }
        // One tinted drawable per CallType value, so binds never tint per row.
        for (CallType callType : CallType.values()) {
            Drawable drawable = ContextCompat.getDrawable(this.context, callType.iconRes());
            drawable.setColorFilter(typeColor, PorterDuff.Mode.SRC_ATOP);
            this.typeIcons.put(callType.value(), drawable);
        }
        this.iconSize = CallLogAdapter.computeIconSize();
        this.iconOffset = CallLogAdapter.computePadding(this.iconSize, CallLogAdapter.half(this.iconSize));
        this.callIcon = ContextCompat.getDrawable(this.context, Drawables.call);
        this.callIcon.mutate();
        this.callIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.smsIcon = ContextCompat.getDrawable(this.context, Drawables.message);
        this.smsIcon.mutate();
        this.smsIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.altCallIcon = ContextCompat.getDrawable(this.context, Drawables.altCall);
        this.altCallIcon.mutate();
        this.altCallIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.extraMessageIcon = ContextCompat.getDrawable(this.context, Drawables.extraMessage);
        this.extraMessageIcon.mutate();
        this.extraMessageIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.extraCallIcon = ContextCompat.getDrawable(this.context, Drawables.extraCall);
        this.extraCallIcon.mutate();
        this.extraCallIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.addContactIcon = ContextCompat.getDrawable(this.context, Drawables.addContact);
        this.addContactIcon.mutate();
        this.addContactIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.removeContactIcon = ContextCompat.getDrawable(this.context, Drawables.removeContact);
        this.removeContactIcon.mutate();
        this.removeContactIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.deleteIcon = ContextCompat.getDrawable(this.context, Drawables.delete);
        this.deleteIcon.mutate();
        this.deleteIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.blockIcon = ContextCompat.getDrawable(this.context, Drawables.block);
        this.blockIcon.mutate();
        this.blockIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.unblockIcon = ContextCompat.getDrawable(this.context, Drawables.unblock);
        this.unblockIcon.mutate();
        this.unblockIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.historyIcon = ContextCompat.getDrawable(this.context, Drawables.history);
        this.historyIcon.mutate();
        this.historyIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        this.moreIcon = ContextCompat.getDrawable(this.context, Drawables.more);
        this.moreIcon.mutate();
        this.moreIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The first toggle shows the bottom bar. Removing the last selected entry runs clearSelection,
     * which hides the bar and leaves selection mode. The count label is set after either branch,
     * so it reads 0 after that last removal.
     */
    private void toggleSelection(View view, CallEntry callEntry) {
        if (!this.selectionMode) {
            enterSelectionMode();
        }
        if (this.selectedEntries.containsKey(callEntry)) {
            this.selectedEntries.remove(callEntry);
            resetBackground(view);
            notifySelection();
            if (this.selectedEntries.isEmpty()) {
                clearSelection();
            }
        } else {
            this.selectedEntries.put(callEntry, view);
            highlightView(view);
            notifySelection();
        }
        this.mainActivity.setCountLabel(this.selectedEntries.size());
    }

    private void removeFavorite(CallEntry callEntry) {
        // This is read before this entry's starred flag is cleared. Read afterwards, the entry
        // would count as unstarred and the result would always be false.
        boolean allMarked = allMarked();
        BlockList.setStarred(callEntry.number, false);
        callEntry.starred = false;
        EntryStore.getInstance().update(callEntry);
        // When no other loaded entry remains unstarred, the row itself is removed. Positions shift
        // after the removal, so the expansion is dropped instead of pointing at a different row.
        if (allMarked) {
            removeItem(callEntry);
            this.expandedPosition = -1;
            return;
        }
        // Otherwise the row stays and is redrawn, so its strip shows the star action again.
        notifyItemChanged(this.items.indexOf(callEntry));
        this.mainActivity.reloadFavorites();
    }

    /**
     * The intent is pinned to the default SMS package when the platform reports one; otherwise any
     * matching app may handle it. stripSeparators removes formatting from the number, e.g. "12-34"
     * becomes "1234", before it is appended to the URI prefix.
     */
    private void sendSms(CallEntry callEntry) {
        Intent intent = new Intent(StringDecoder.decode(-4145900446416450800L));
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(AppSettings.getContext());
        if (defaultSmsPackage != null) {
            intent.setPackage(defaultSmsPackage);
        }
        intent.setData(Uri.parse(StringDecoder.decode(-4145900562380567792L) + PhoneNumberUtils.stripSeparators(callEntry.number)));
        this.context.startActivity(intent);
    }

    /**
     * Rebuilds the bottom-bar actions after each selection change. DELETE is offered for any
     * count.
     */
    private void notifySelection() {
        Collection events = new ArrayList();
        events.add(SelectionEvent.DELETE);
        // The single-number actions are offered for one selected entry only.
        if (this.selectedEntries.size() == 1) {
            CallEntry entry = (CallEntry) this.selectedEntries.keySet().iterator().next();
            // Uses the same normalized-number key as addActionIcons, so the bar and the strip
            // agree on block or unblock.
            boolean blocked = AppSettings.getBlockedNumbers().containsKey(AppUtils.normalize(entry.number));
            events.addAll(Arrays.asList(SelectionEvent.ADD, SelectionEvent.SEND_SMS, blocked ? SelectionEvent.UNBLOCK : SelectionEvent.BLOCK, SelectionEvent.INFO));
        }
        this.mainActivity.showSelectionActions(events);
    }

    private void enterSelectionMode() {
        this.mainActivity.showBottomBar();
        this.selectionMode = true;
    }

    /**
     * Recycled rows keep the icons from their last bind, so the strip is cleared first. The order
     * is call, SMS, at most one of the alternate call, extra call or extra message actions (the
     * first available wins), then block or unblock the number, star or unstar, and history.
     */
    private void addActionIcons(final CallEntry callEntry, LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        ImageView imageView = new ImageView(this.context);
        imageView.setImageDrawable(this.callIcon);
        imageView.setBackgroundResource(Drawables.actionBackground);
        // addView with explicit width and height makes each icon an iconSize square. The padding
        // then shrinks the drawn image inside it.
        linearLayout.addView(imageView, this.iconSize, this.iconSize);
        imageView.setPadding(this.iconOffset, this.iconOffset, this.iconOffset, this.iconOffset);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactAdapter.this.dialEntry(callEntry);
            }
        });
        imageView = new ImageView(this.context);
        imageView.setImageDrawable(this.smsIcon);
        imageView.setBackgroundResource(Drawables.actionBackground);
        linearLayout.addView(imageView, this.iconSize, this.iconSize);
        imageView.setPadding(this.iconOffset, this.iconOffset, this.iconOffset, this.iconOffset);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactAdapter.this.sendSms(callEntry);
            }
        });
        // Each branch adds one icon whose listener comes from CallLogAdapter for this number.
        // Later branches are checked only when earlier ones fail.
        if (AppUtils.isInstalled(StringDecoder.decode(-4145900609625208048L)) || AppUtils.isInstalled(StringDecoder.decode(-4145900708409455856L))) {
            imageView = new ImageView(this.context);
            imageView.setImageDrawable(this.altCallIcon);
            imageView.setBackgroundResource(Drawables.actionBackground);
            linearLayout.addView(imageView, this.iconSize, this.iconSize);
            imageView.setPadding(this.iconOffset, this.iconOffset, this.iconOffset, this.iconOffset);
            imageView.setOnClickListener(CallLogAdapter.createMessengerListener(callEntry.number));
        } else if (AppUtils.isInstalled(StringDecoder.decode(-4145900824373572848L))) {
            imageView = new ImageView(this.context);
            imageView.setImageDrawable(this.extraCallIcon);
            imageView.setBackgroundResource(Drawables.actionBackground);
            linearLayout.addView(imageView, this.iconSize, this.iconSize);
            imageView.setPadding(this.iconOffset, this.iconOffset, this.iconOffset, this.iconOffset);
            imageView.setOnClickListener(CallLogAdapter.createChatListener(callEntry.number));
        } else if (AppUtils.isInstalled(StringDecoder.decode(-4145900880208147696L))) {
            imageView = new ImageView(this.context);
            imageView.setImageDrawable(this.extraMessageIcon);
            imageView.setBackgroundResource(Drawables.actionBackground);
            linearLayout.addView(imageView, this.iconSize, this.iconSize);
            imageView.setPadding(this.iconOffset, this.iconOffset, this.iconOffset, this.iconOffset);
            imageView.setOnClickListener(CallLogAdapter.createVideoCallListener(callEntry.number));
        }
        // The blocked-numbers map is keyed by the normalized number. A blocked number gets
        // removeContactIcon wired to unblock; any other gets addContactIcon wired to blockNumber.
        Map blockedNumbers = AppSettings.getBlockedNumbers();
        if (blockedNumbers.containsKey(AppUtils.normalize(callEntry.number))) {
            imageView = new ImageView(this.context);
            imageView.setImageDrawable(this.removeContactIcon);
            imageView.setBackgroundResource(Drawables.actionBackground);
            linearLayout.addView(imageView, this.iconSize, this.iconSize);
            imageView.setPadding(this.iconOffset, this.iconOffset, this.iconOffset, this.iconOffset);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactAdapter.this.unblock(callEntry);
                }
            });
        } else {
            imageView = new ImageView(this.context);
            imageView.setImageDrawable(this.addContactIcon);
            imageView.setBackgroundResource(Drawables.actionBackground);
            linearLayout.addView(imageView, this.iconSize, this.iconSize);
            imageView.setPadding(this.iconOffset, this.iconOffset, this.iconOffset, this.iconOffset);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactAdapter.this.blockNumber(callEntry);
                }
            });
        }
        // Unstarred entries get blockIcon wired to addFavorite; starred ones get unblockIcon wired
        // to removeFavorite.
        if (!callEntry.starred) {
            imageView = new ImageView(this.context);
            imageView.setImageDrawable(this.blockIcon);
            imageView.setBackgroundResource(Drawables.actionBackground);
            linearLayout.addView(imageView, this.iconSize, this.iconSize);
            imageView.setPadding(this.iconOffset, this.iconOffset, this.iconOffset, this.iconOffset);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactAdapter.this.addFavorite(callEntry);
                }
            });
        } else if (callEntry.starred) {
            imageView = new ImageView(this.context);
            imageView.setImageDrawable(this.unblockIcon);
            imageView.setBackgroundResource(Drawables.actionBackground);
            linearLayout.addView(imageView, this.iconSize, this.iconSize);
            imageView.setPadding(this.iconOffset, this.iconOffset, this.iconOffset, this.iconOffset);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactAdapter.this.removeFavorite(callEntry);
                }
            });
        }
        // The history icon is added for every entry and opens the per-number call log.
        imageView = new ImageView(this.context);
        imageView.setImageDrawable(this.historyIcon);
        imageView.setBackgroundResource(Drawables.actionBackground);
        linearLayout.addView(imageView, this.iconSize, this.iconSize);
        imageView.setPadding(this.iconOffset, this.iconOffset, this.iconOffset, this.iconOffset);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactAdapter.this.openCallLog(callEntry);
            }
        });
    }

    /**
     * The row background must be a StateListDrawable whose child at index 3 is a GradientDrawable;
     * otherwise a cast fails. Mutating first keeps the new color off other rows that share the
     * same drawable state.
     */
    private void tintBackground(View view, int color) {
        Drawable drawable = view.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) AppHelper.getStateDrawable((StateListDrawable) drawable, 3);
        gradientDrawable.mutate();
        gradientDrawable.setColor(color);
    }

    private void highlightView(View view) {
        tintBackground(view, this.selectedColor);
    }

    /**
     * Restores the state children at indexes 0, 1 and 3 to the normal, selected and pressed
     * colors, undoing tintBackground on a recycled or deselected row.
     */
    private void resetBackground(View view) {
        StateListDrawable backgroundGd = (StateListDrawable) view.getBackground();
        GradientDrawable background = (GradientDrawable) AppHelper.getStateDrawable(backgroundGd, 0);
        background.mutate();
        GradientDrawable selected = (GradientDrawable) AppHelper.getStateDrawable(backgroundGd, 1);
        selected.mutate();
        GradientDrawable pressed = (GradientDrawable) AppHelper.getStateDrawable(backgroundGd, 3);
        pressed.mutate();
        background.setColor(this.normalColor);
        selected.setColor(this.selectedColor);
        pressed.setColor(this.pressedColor);
    }

    /**
     * The record work is wrapped in a Task and handed to AppUtils.confirm with title and message
     * resources. It runs only when that task runs. The number is stored in the record's email
     * field, the same field that unblock queries in normalized form. Redrawing the row lets
     * addActionIcons re-read the blocked map.
     */
    void blockNumber(final CallEntry callEntry) {
        Task addContactTask = new Task() {
            @Override
            public void run() {
                ContactRecord contact = new ContactRecord();
                contact.name = callEntry.name;
                contact.email = callEntry.number;
                RecordStore.getInstance().insert(contact);
                AppHelper.onNumberBlocked(contact);
                clearSelection();
                notifyItemChanged(ContactAdapter.this.items.indexOf(callEntry));
                AppUtils.showMessage(StringRes.added);
            }
        };
        AppUtils.confirm(StringRes.addContact, StringRes.confirm, addContactTask, mainActivity);
    }

    /**
     * Like the other *Selected methods, this acts on the first key. Iterator.next throws
     * NoSuchElementException when nothing is selected.
     */
    public void callSelected() {
        dialEntry((CallEntry) this.selectedEntries.keySet().iterator().next());
    }

    void dialEntry(CallEntry callEntry) {
        AppHelper.call(callEntry.number, this.mainActivity);
    }

    /**
     * The result returns to MainActivity under request code 55555556.
     */
    void openCallLog(CallEntry callEntry) {
        Intent intent = new Intent(this.mainActivity, CallLogsForPhoneNumberActivity.class);
        intent.putExtra(StringDecoder.decode(-4145900583855404272L), callEntry.number);
        this.mainActivity.startActivityForResult(intent, 55555556);
    }

    /**
     * Views are reset before the map is cleared, because the map is the only link from entries to
     * their row views.
     */
    public void clearSelection() {
        for (CallEntry callEntry : (Set<CallEntry>) this.selectedEntries.keySet()) {
            resetBackground((View) this.selectedEntries.get(callEntry));
        }
        this.selectedEntries.clear();
        this.mainActivity.hideBottomBar();
        this.selectionMode = false;
    }

    /**
     * Deletion waits for the confirmed task. The task passes the live key set, then clears the
     * selection.
     */
    public void deleteSelected() {
        Task deleteTask = new Task() {
            @Override
            public void run() {
                deleteEntries(selectedEntries.keySet());
                clearSelection();
            }
        };
        AppUtils.confirm(StringRes.delete, StringRes.confirm, deleteTask, this.context);
    }

    /**
     * |= is not short-circuiting, so BlockList.remove runs for every entry, and one toast covers
     * them all. Example: results false, true, false leave unblocked true and show one message.
     * After the adapter drops the rows, allMarked chooses whether groups or favourites reload;
     * recents reload every time.
     */
    void deleteEntries(Set set) {
        Iterator it = set.iterator();
        boolean unblocked = false;
        while (it.hasNext()) {
            CallEntry callEntry = (CallEntry) it.next();
            unblocked |= BlockList.remove(callEntry.number);
            EntryStore.getInstance().delete(callEntry);
        }
        removeItems(set);
        if (allMarked()) {
            this.mainActivity.reloadGroups();
        } else {
            this.mainActivity.reloadFavorites();
        }
        this.mainActivity.reloadRecents();
        if (unblocked) {
            AppUtils.showMessage(StringRes.removed);
        }
    }

    /**
     * Takes effect at the next bind; no notify call is made here.
     */
    public void setExpandedPosition(int position) {
        this.expandedPosition = position;
    }

    // True when no loaded entry is left unstarred.
    boolean allMarked() {
        // Null placeholders and unloaded entries are skipped. An empty list, or one holding only
        // those, returns true.
        for (CallEntry callEntry : (List<CallEntry>) this.items) {
            if (callEntry == null || !callEntry.loaded || callEntry.starred) {
                continue;
            }
            return false;
        }
        return true;
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    public void sendSelectedSms() {
        sendSms((CallEntry) this.selectedEntries.keySet().iterator().next());
    }

    public void showSelectedInfo() {
        CallEntry callEntry = (CallEntry) this.selectedEntries.keySet().iterator().next();
        new NumberDialog(callEntry.number, this.mainActivity).show();
    }

    public void unblockSelected() {
        unblock((CallEntry) this.selectedEntries.keySet().iterator().next());
    }

    /**
     * Looks up block records by normalized number and deletes only the first match. With no match
     * nothing happens: the selection stays and no message is shown.
     */
    void unblock(CallEntry callEntry) {
        ContactQuery contactQuery = new ContactQuery();
        contactQuery.normalizedEmail = AppUtils.normalize(callEntry.number);
        Collection records = RecordStore.getInstance().query(contactQuery);
        if (!records.isEmpty()) {
            ContactRecord contact = (ContactRecord) records.iterator().next();
            RecordStore.getInstance().delete(contact);
            AppHelper.onNumberUnblocked(contact);
            clearSelection();
            notifyItemChanged(this.items.indexOf(callEntry));
            AppUtils.showMessage(StringRes.removed);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) == null) {
            return 345801289;
        }
        return 663333;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The base class binds first; only real rows continue below.
        super.onBindViewHolder(viewHolder, position);
        if (getItemViewType(position) == 663333) {
            RowHolder holder = (RowHolder) viewHolder;
            ImageView photo = holder.photo;
            TextView initials = holder.initials;
            TextView name = holder.name;
            TextView number = holder.number;
            ImageView typeIcon = holder.typeIcon;
            LinearLayout actions = holder.actions;

            LinearLayout linearLayout = actions;
            // Captured from the first bound row before resetBackground at the end of this bind
            // recolors it. Later resets therefore restore the row's original pressed color.
            if (this.pressedColor == null) {
                this.pressedColor = getBackgroundColor(holder.root);
            }
            // Rows are loaded lazily. An unloaded row is loaded in place and the prefetch mark is
            // set 8 rows ahead. Once a loaded row comes within 6 of the mark, the mark moves 18
            // further and a background task loads the 18 rows after the old mark, so the binds
            // that follow don't queue them again.
            // Example: an unloaded row at 10 sets the mark to 18; binding row 13 (13 > 12) moves
            // the mark to 36 and loads from 19 on.
            if (!((CallEntry) this.items.get(position)).loaded) {
                // Loads this row synchronously, so the fields read below are filled on this bind.
                AppHelper.loadEntry(position, this.items);
                this.prefetchPosition = position + 8;
            } else if (position > this.prefetchPosition - 6) {
                // Load details for the next rows in the background
                final int pos = prefetchPosition;
                prefetchPosition = pos + 18;
                Runnable prefetchLoop = new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.loadEntries(pos + 1, items, 18);
                    }
                };
                AppHelper.getExecutor().execute(prefetchLoop);
            }
            final CallEntry entry = (CallEntry) this.items.get(position);
            int color;
            // The photo bytes are decoded once; the bitmap is cached on the entry so rebinds reuse
            // it.
            if (entry.photo != null) {
                if (entry.bitmap == null) {
                    entry.bitmap = AppUtils.toAvatarBitmap(AppUtils.decodeBitmap(entry.photo, photo));
                }
                photo.setImageBitmap(entry.bitmap);
                // INVISIBLE hides the initials but keeps their space in the layout.
                initials.setVisibility(View.INVISIBLE);
            } else {
                photo.setImageDrawable(this.placeholderDrawable);
                initials.setVisibility(View.VISIBLE);
                initials.setText(AppHelper.getInitials(entry));
            }
            initials.setTextColor(this.textColor);
            name.setText(entry.name);
            number.setText(entry.number);
            typeIcon.setImageDrawable((Drawable) this.typeIcons.get(entry.type));
            // Only the expanded row builds its strip. GONE lets collapsed rows take no layout
            // space.
            if (position == this.expandedPosition) {
                linearLayout.setVisibility(View.VISIBLE);
                addActionIcons(entry, linearLayout);
            } else {
                linearLayout.setVisibility(View.GONE);
            }
            if (this.textColorOverride != null) {
                color = this.textColorOverride;
                name.setTextColor(color);
                number.setTextColor(color);
            }
            // Selection mode takes precedence. A MainActivity host toggles expansion, and
            // notifyDataSetChanged rebinds both the old and the new expanded row. The inherited
            // animating flag is set until a post 180 ms later. A ChooseContactActivity host gets
            // the entry back instead.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ContactAdapter.this.selectionMode) {
                        toggleSelection(view, entry);
                    } else if (ContactAdapter.this.mainActivity != null) {
                        if (ContactAdapter.this.expandedPosition == position) {
                            ContactAdapter.this.expandedPosition = -1;
                        } else {
                            ContactAdapter.this.expandedPosition = position;
                        }
                        animating = true;
                        ContactAdapter.this.notifyDataSetChanged();
                        holder.root.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animating = false;
                            }
                        }, 180);
                    } else if (chooseContactActivity != null) {
                        ContactAdapter.this.chooseContactActivity.onContactSelected(entry);
                    }
                }
            });
            // Long press is wired only for a MainActivity host, since toggleSelection updates that
            // activity. Returning true consumes the press, so the click listener does not also
            // fire.
            if (this.mainActivity != null) {
                holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        toggleSelection(view, entry);
                        return true;
                    }
                });
            }
            if (this.mainActivity != null) {
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A null lookup means no matching contact, and the tap does nothing.
                            ContactLookup lookup = BlockList.lookupContact(entry.number, false);
                            if (lookup != null) {
                                // Opens the system contact card for a number that matches a known
                                // contact. Only the first row is read, the cursor is closed either
                                // way, and any exception is logged without acting on the tap.
                                Cursor c = mainActivity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{StringDecoder.decode(-4145904466505839856L), StringDecoder.decode(-4145904483685709040L)}, StringDecoder.decode(-4145904513750480112L) + lookup.contactId, null, null);
                                try {
                                    if (c.moveToNext()) {
                                        String key = c.getString(c.getColumnIndex(StringDecoder.decode(-4145904535225316592L)));
                                        Uri uri = ContactsContract.Contacts.getLookupUri(lookup.contactId, key);
                                        Intent intent = new Intent(StringDecoder.decode(-4145904565290087664L));
                                        intent.setDataAndType(uri, StringDecoder.decode(-4145904681254204656L));
                                        intent.putExtra(StringDecoder.decode(-4145904818693158128L), true);
                                        ContactAdapter.this.mainActivity.startActivityForResult(intent, 0);
                                    }
                                } finally {
                                    c.close();
                                }
                            }
                        } catch (Exception e) {
                            BaseAdapter.LOG.error(StringDecoder.decode(-4145904947542177008L), e);
                        }
                    }
                });
            }
            // A rebound selected entry now maps to this row view, and it is re-highlighted. The
            // return skips the reset, which would erase the highlight.
            if (this.selectedEntries.containsKey(entry)) {
                this.selectedEntries.put(entry, holder.root);
                highlightView(holder.root);
                return;
            }
            resetBackground(holder.root);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Placeholder rows use the base holder with the tinted placeholder icon. Contact rows
        // inflate without attaching, because RecyclerView attaches the row itself. Any other type
        // gets the styled default holder.
        if (viewType == 345801289) {
            BaseViewHolder viewHolder = (BaseViewHolder) super.onCreateViewHolder(viewGroup, viewType);
            viewHolder.icon.setImageDrawable(this.placeholderDrawable);
            return viewHolder;
        } else if (viewType == 663333) {
            return new RowHolder(this.inflater.inflate(LayoutRes.contactItem, viewGroup, false));
        } else {
            BaseViewHolder holder = createDefaultViewHolder(viewGroup);
            AppHelper.styleViewHolder(holder);
            return holder;
        }
    }

    /**
     * The toast appears only when setStarred reports true.
     */
    public void addFavorite(CallEntry callEntry) {
        // The entry is flagged starred in memory whatever setStarred returns. The row is redrawn
        // so its strip offers removeFavorite, then the entry is persisted and favourites reload.
        boolean starred = BlockList.setStarred(callEntry.number, true);
        callEntry.starred = true;
        notifyItemChanged(this.items.indexOf(callEntry));
        EntryStore.getInstance().update(callEntry);
        this.mainActivity.reloadFavorites();
        if (starred) {
            AppUtils.showMessage(StringRes.added);
        }
    }

    public void blockSelected() {
        blockNumber((CallEntry) this.selectedEntries.keySet().iterator().next());
    }

    /**
     * Finds each child view once per inflated row, so binds reuse the references instead of
     * searching the view tree again.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        public ImageView photo;
        public TextView initials;
        public TextView name;
        public TextView number;
        public ImageView typeIcon;
        public LinearLayout actions;
        public View root;

        public RowHolder(View view) {
            super(view);
            this.root = view;
            this.photo = view.findViewById(IdRes.photo);
            this.initials = view.findViewById(IdRes.initials);
            this.name = view.findViewById(IdRes.name);
            this.number = view.findViewById(IdRes.number);
            this.typeIcon = view.findViewById(IdRes.typeIcon);
            this.actions = view.findViewById(IdRes.actions);
        }
    }
}

/*
 * Feeds a RecyclerView with call-log rows and header rows, binding each ContactEntry to a
 * CallLogViewHolder that shows an avatar, a name with a call count, a SIM badge, the duration, a
 * direction icon, a block badge and the date. A tap on a row goes through RowClickListener and
 * RowSelectionCallback, which either toggle selection or expand the row so showActions builds its
 * strip of action icons. A long press starts selection mode. selectedItems holds the selection,
 * and the activity's bottom bar and count label follow it. Drawables are tinted once in the
 * constructor and shared by all rows, and each bind moves preloadedUpTo to load later entries in
 * the background.
 */
package app.blocklist.adapter;

import util.AppHelper;
import util.AppUtils;
import app.dao.CallEntry;
import app.dao.ContactEntry;
import app.dao.ContactRecord;
import app.store.ContactProvider;
import app.store.EntryStore;
import app.store.RecordStore;
import query.ContactQuery;
import contacts.BlockList;
import lookup.ContactLookup;
import dialog.NumberDialog;
import settings.AppSettings;
import task.Task;
import types.CallDirection;
import model.ListConfig;
import model.SelectionEvent;
import model.ThemeMode;
import strings.StringDecoder;
import res.ColorRes;
import res.DimenRes;
import res.Drawables;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.caldeto.dialer.activity.CallLogsForPhoneNumberActivity;
import co.caldeto.dialer.activity.MainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Relies on the inherited items, context, inflater, themeMode, accentColor and LOG; items holds a
 * ContactEntry for each call row and null for each header row.
 */
public class CallLogAdapter extends BaseAdapter {

    /**
     * Set by enterSelectionMode and cleared by clearSelection; RowSelectionCallback reads it to
     * choose between toggling selection and expanding a row.
     */
    boolean inSelectionMode = false;
    MainActivity activity;
    /**
     * Highest row already queued for loading, -1 before the first bind; only onBindViewHolder
     * moves it.
     */
    private int preloadedUpTo = -1;
    /**
     * Row whose action strip is open, -1 for none; a single int, so at most one row is expanded.
     * RowSelectionCallback, setExpandedPosition and dial change it.
     */
    int expandedPosition = -1;

    /**
     * Maps each selected ContactEntry to the row View last bound for it; the values let
     * clearSelection and toggleSelection reset backgrounds without a rebind.
     */
    private Map selectedItems = new HashMap();

    /**
     * Read once at construction; when non-null it overrides theme colors for the action icons, the
     * block badge, the SIM badges and the row text.
     */
    private Integer customColor = AppHelper.getCustomTextColor();


    private int baseColor;
    private int highlightColor;
    /**
     * Boxed so that null can mean not yet captured; onBindViewHolder takes it from the first call
     * row's background.
     */
    private Integer rowColor;

    Drawable defaultAvatar;
    private int nameColor;
    private Drawable incomingIcon;
    private Drawable outgoingIcon;
    private Drawable missedIcon;
    private Drawable rejectedIcon;
    private Drawable blockedIcon;
    /**
     * Shared by every block badge: a square of the badge size with a 5 dp right margin.
     */
    LinearLayout.LayoutParams iconLayoutParams;
    Drawable spamBadge;

    private DateFormat shortDateFormat;
    private DateFormat longDateFormat;
    /**
     * Midnight of the day the adapter was built and of the day before; both stay fixed for the
     * adapter's lifetime.
     */
    private Date todayStart;
    private Date yesterdayStart;

    /**
     * Maps a phone account id to its SIM drawable; filled only when the permission check in the
     * constructor passes.
     */
    Map simIconsById;
    List phoneAccounts;

    /**
     * Pixel size of one action cell, and the padding that centers a glyph of half that size in it.
     */
    private int iconSize;
    private int iconPadding;
    Drawable callIcon;
    Drawable smsIcon;
    Drawable messengerIcon;
    Drawable videoCallIcon;
    Drawable chatIcon;
    Drawable blockIcon;
    Drawable unblockIcon;
    Drawable createContactIcon;
    Drawable starIcon;
    Drawable unstarIcon;
    Drawable detailsIcon;
    Drawable shareIcon;


    /**
     * Hands the list, layouts, ads flag and RECENTS config to BaseAdapter. It then loads and tints
     * every drawable once, picks the date formats, fixes the day bounds and maps phone accounts to
     * SIM badges. The context, themeMode and accentColor used below are inherited from
     * BaseAdapter.
     */
    public CallLogAdapter(Collection list, boolean showAds, MainActivity activity) {
        super(
                list,
                LayoutRes.callLogItem,
                LayoutRes.headerItem,
                showAds,
                ListConfig.RECENTS,
                activity
        );

        this.activity = activity;

        // Normal-state row color; resetBackground restores it, together with highlightColor for
        // the pressed state.
        this.baseColor = ContextCompat.getColor(activity, ColorRes.rowBackground);
        // Derived from the theme accent; highlight also uses it as the selected-state color.
        this.highlightColor = AppHelper.getHighlightColor(accentColor);
        this.defaultAvatar = ContextCompat.getDrawable(context, Drawables.avatar);

        int avatarColor = AppHelper.getIconColor(accentColor);
        // The avatar drawable is shared by every row without a photo and by header icons, so this
        // one tint applies to all of them. Its own copy keeps the tint off other uses of the resource.
        defaultAvatar.mutate();
        defaultAvatar.setColorFilter(avatarColor, PorterDuff.Mode.SRC_ATOP);

        // Initials drawn on the default avatar get a text color chosen against the avatar tint.
        this.nameColor = AppHelper.getAvatarTextColor(avatarColor);
        this.incomingIcon = ContextCompat.getDrawable(context, Drawables.incoming);
        this.outgoingIcon = ContextCompat.getDrawable(context, Drawables.outgoing);
        this.missedIcon = ContextCompat.getDrawable(context, Drawables.missed);
        this.rejectedIcon = ContextCompat.getDrawable(context, Drawables.rejected);
        this.blockedIcon = ContextCompat.getDrawable(context, Drawables.blocked);

        // Three SIM drawables cover the first three phone accounts; they are tinted further down
        // with simColor.
        Drawable sim1 = ContextCompat.getDrawable(context, Drawables.sim1);
        Drawable sim2 = ContextCompat.getDrawable(context, Drawables.sim2);
        Drawable sim3 = ContextCompat.getDrawable(context, Drawables.sim3);

        // Badge size in pixels, used as both the width and the height of each block badge.
        int spamIconSize = context.getResources().getDimensionPixelSize(DimenRes.badgeSize);
        this.iconLayoutParams = new LinearLayout.LayoutParams(spamIconSize, spamIconSize);
        this.iconLayoutParams.rightMargin = (int) AppUtils.dpToPx(5.0F, context);

        // spamBadge loads the same resource as blockIcon but is a separate drawable, so after
        // mutate each keeps its own tint.
        this.spamBadge = context.getResources().getDrawable(Drawables.block);

        // -1 is opaque white as an ARGB int, and it stays when themeMode is neither LIGHT nor
        // DARK.
        int incomingColor = -1;
        int outgoingColor = -1;
        int missedColor = -1;
        if (this.themeMode.equals(ThemeMode.LIGHT)) {
            incomingColor = ContextCompat.getColor(context, ColorRes.iconLight);
            missedColor = ContextCompat.getColor(context, ColorRes.actionLight);
            outgoingColor = incomingColor;
        } else if (this.themeMode.equals(ThemeMode.DARK)) {
            incomingColor = ContextCompat.getColor(context, ColorRes.iconDark);
            missedColor = ContextCompat.getColor(context, ColorRes.actionDark);
            outgoingColor = incomingColor;
        }

        // A custom color replaces the missed and outgoing colors but not incomingColor. The
        // rejected and blocked icons therefore stay on the theme color, while spamBadge and every
        // action icon take the custom one.
        if (customColor != null) {
            missedColor = customColor;
            outgoingColor = customColor;
        }

        // Each drawable gets its own state before tinting, so the setColorFilter calls below
        // change only these instances and not others loaded from the same resources.
        this.incomingIcon.mutate();
        this.outgoingIcon.mutate();
        this.missedIcon.mutate();
        this.rejectedIcon.mutate();
        this.blockedIcon.mutate();
        this.spamBadge.mutate();
        sim1.mutate();
        sim2.mutate();
        sim3.mutate();

        // Incoming, outgoing and missed icons take fixed per-direction colors in every theme; only
        // the rejected and blocked icons follow the theme.
        incomingIcon.setColorFilter(ContextCompat.getColor(context, ColorRes.incomingCall), PorterDuff.Mode.SRC_ATOP);
        outgoingIcon.setColorFilter(ContextCompat.getColor(context, ColorRes.outgoingCall), PorterDuff.Mode.SRC_ATOP);
        missedIcon.setColorFilter(ContextCompat.getColor(context, ColorRes.missedCall), PorterDuff.Mode.SRC_ATOP);
        rejectedIcon.setColorFilter(incomingColor, PorterDuff.Mode.SRC_ATOP);
        blockedIcon.setColorFilter(incomingColor, PorterDuff.Mode.SRC_ATOP);
        spamBadge.setColorFilter(outgoingColor, PorterDuff.Mode.SRC_ATOP);

        // Priority for the SIM badge tint: customColor first, then the theme action color, and
        // white when neither applies.
        int simColor = -1;
        if (customColor != null) {
            simColor = customColor;
        } else if (ThemeMode.LIGHT.equals(this.themeMode)) {
            simColor = ContextCompat.getColor(context, ColorRes.actionLight);
        } else if (ThemeMode.DARK.equals(this.themeMode)) {
            simColor = ContextCompat.getColor(context, ColorRes.actionDark);
        }

        sim1.setColorFilter(simColor, PorterDuff.Mode.SRC_ATOP);
        sim2.setColorFilter(simColor, PorterDuff.Mode.SRC_ATOP);
        sim3.setColorFilter(simColor, PorterDuff.Mode.SRC_ATOP);

        // AppUtils.usesFirstTimeFormat chooses between two pattern pairs; the short and long
        // formats both go to AppHelper.showDate for each row.
        if (AppUtils.usesFirstTimeFormat()) {
            this.shortDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145901709136835824L));
            this.longDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145901782151279856L));
        } else {
            this.shortDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145901807921083632L));
            this.longDateFormat = new SimpleDateFormat(StringDecoder.decode(-4145901889525462256L));
        }

        // Truncates the current time to local midnight; an adapter built at 14:30 gets a
        // todayStart of 00:00:00.000 that day.
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        this.todayStart = todayCal.getTime();
        // Calendar.add steps back one calendar day, rolling the month and year when needed, so
        // this gives the previous midnight.
        todayCal.add(Calendar.DAY_OF_YEAR, -1);
        this.yesterdayStart = todayCal.getTime();
        this.simIconsById = new HashMap();

        // Without the permission, phoneAccounts stays null and no SIM badges are shown.
        if (ContextCompat.checkSelfPermission(context, StringDecoder.decode(-4145901923885200624L)) == PackageManager.PERMISSION_GRANTED) {
            TelecomManager mTelecomManager = (TelecomManager) context.getSystemService(StringDecoder.decode(-4145902078504023280L));
            // The returned list is kept in phoneAccounts; its order decides which SIM badge each
            // account gets.
            this.phoneAccounts = mTelecomManager.getCallCapablePhoneAccounts();

            if (phoneAccounts != null) {
                for (Iterator it = phoneAccounts.iterator(); it.hasNext(); ) {
                    PhoneAccountHandle phoneAccount = (PhoneAccountHandle) it.next();
                    // The position in the account list picks the badge: 0, 1 and 2 map to sim1,
                    // sim2 and sim3. A fourth or later account maps to null, so its rows show no
                    // SIM drawable.
                    int index = phoneAccounts.indexOf(phoneAccount);
                    Drawable simIcon = null;
                    if (index == 0) {
                        simIcon = sim1;
                    } else if (index == 1) {
                        simIcon = sim2;
                    } else if (index == 2) {
                        simIcon = sim3;
                    }

                    // Keyed by PhoneAccountHandle.getId and matched against contactEntry.accountId
                    // when binding.
                    simIconsById.put(phoneAccount.getId(), simIcon);
                }
            }
        }

        // Action cells are squares of iconSize, padded so the glyph is centered at half that size.
        // For an iconSize of 154, half is 77 and the padding is (154 - 77) / 2 = 38 on each side.
        this.iconSize = computeIconSize();
        this.iconPadding = computePadding(iconSize, half(iconSize));
        this.callIcon = ContextCompat.getDrawable(context, Drawables.call);
        callIcon.mutate();
        // Every action icon is tinted with missedColor: the custom color when one is set,
        // otherwise the theme action color.
        callIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.smsIcon = ContextCompat.getDrawable(context, Drawables.sms);
        smsIcon.mutate();
        smsIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.messengerIcon = ContextCompat.getDrawable(context, Drawables.messenger);
        messengerIcon.mutate();
        messengerIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.videoCallIcon = ContextCompat.getDrawable(context, Drawables.videoCall);
        videoCallIcon.mutate();
        videoCallIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.chatIcon = ContextCompat.getDrawable(context, Drawables.chat);
        chatIcon.mutate();
        chatIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.blockIcon = ContextCompat.getDrawable(context, Drawables.block);
        blockIcon.mutate();
        blockIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.unblockIcon = ContextCompat.getDrawable(context, Drawables.unblock);
        unblockIcon.mutate();
        unblockIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.createContactIcon = ContextCompat.getDrawable(context, Drawables.addContact);
        createContactIcon.mutate();
        createContactIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.starIcon = ContextCompat.getDrawable(context, Drawables.star);
        starIcon.mutate();
        starIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.unstarIcon = ContextCompat.getDrawable(context, Drawables.unstar);
        unstarIcon.mutate();
        unstarIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.detailsIcon = ContextCompat.getDrawable(context, Drawables.details);
        detailsIcon.mutate();
        detailsIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);

        this.shareIcon = ContextCompat.getDrawable(context, Drawables.share);
        shareIcon.mutate();
        shareIcon.setColorFilter(missedColor, PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Recolors child state 3 of the row's StateListDrawable, the state that resetBackground sets
     * to rowColor. The background must be a StateListDrawable whose child 3 is a GradientDrawable,
     * or the casts throw ClassCastException.
     */
    private void setSelectedColor(View v, int color) {
        StateListDrawable d = (StateListDrawable) v.getBackground();
        GradientDrawable sd = (GradientDrawable) AppHelper.getStateDrawable(d, 3);
        sd.mutate();
        sd.setColor(color);
    }

    /**
     * Paints the selected state with highlightColor to mark the row as selected.
     */
    private void highlight(View v) {
        this.setSelectedColor(v, highlightColor);
    }

    /**
     * Restores child 0 to baseColor, child 1 to highlightColor and child 3 to rowColor, and leaves
     * child 2 untouched. rowColor comes from the first call row that onBindViewHolder binds.
     */
    private void resetBackground(View v) {

        StateListDrawable d = (StateListDrawable) v.getBackground();

        GradientDrawable normalState = (GradientDrawable) AppHelper.getStateDrawable(d, 0);
        normalState.mutate();

        GradientDrawable nonSelectionPressedState = (GradientDrawable) AppHelper.getStateDrawable(d, 1);
        nonSelectionPressedState.mutate();

        GradientDrawable selectedState = (GradientDrawable) AppHelper.getStateDrawable(d, 3);
        selectedState.mutate();

        normalState.setColor(baseColor);
        nonSelectionPressedState.setColor(highlightColor);
        selectedState.setColor(rowColor);
    }

    /**
     * Integer division truncates, so an odd size rounds down: 155 gives 77.
     */
    public static int half(int value) {
        return value / 2;
    }

    /**
     * Divides the screen into equal cells for the action strip: 7 when any of three apps is
     * installed, else 6. Portrait divides the width and landscape the height; 1080 pixels and 7
     * cells give icons of 154 pixels. Any other orientation returns -1. It is static and reads
     * AppSettings.getContext, so no adapter instance is needed.
     */
    public static int computeIconSize() {
        Context context = AppSettings.getContext();
        boolean anyInstalled = AppUtils.isInstalled(StringDecoder.decode(-4145902885957874928L)) || AppUtils.isInstalled(StringDecoder.decode(-4145902941792449776L)) || AppUtils.isInstalled(StringDecoder.decode(-4145903040576697584L));

        int horizontalIconCount = anyInstalled ? 7 : 6;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return AppUtils.getDisplayMetrics().widthPixels / horizontalIconCount;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return AppUtils.getDisplayMetrics().heightPixels / horizontalIconCount;
        }
        return -1;
    }

    /**
     * Half of the leftover space goes on each side: a symbolSize of 154 and an iconSize of 77 give
     * 38.
     */
    public static int computePadding(int symbolSize, int iconSize) {
        return (symbolSize - iconSize) / 2;
    }

    /**
     * Opens the call history for one number and passes the entry id as an extra; the result
     * returns to the activity under request code 35557556.
     */
    private void openCallLogDetails(ContactEntry contactEntry) {
        Intent intent = new Intent(this.activity, CallLogsForPhoneNumberActivity.class);
        intent.putExtra(StringDecoder.decode(-4145902864483038448L), contactEntry.id);
        activity.startActivityForResult(intent, 35557556);
    }

    /**
     * Called from a long press, or from RowSelectionCallback while in selection mode. The first
     * call turns on selection mode and shows the bottom bar. Removing the last selected entry ends
     * selection mode through clearSelection, and the count label then reads 0.
     */
    final void toggleSelection(View view, ContactEntry contactEntry) {

        if (!inSelectionMode) {
            enterSelectionMode();
        }

        // Selection is keyed by the entry object, so a recycled view bound to a different entry
        // carries no selected state.
        if (selectedItems.containsKey(contactEntry)) {
            selectedItems.remove(contactEntry);
            resetBackground(view);
            showSelectionTabs();
            if (selectedItems.isEmpty()) {
                clearSelection();
            }
        } else {
            selectedItems.put(contactEntry, view);
            highlight(view);
            showSelectionTabs();
        }

        activity.setCountLabel(this.selectedItems.size());
    }

    /**
     * Clears the star in BlockList and on the stored CallEntry, then rebinds this row so its strip
     * shows the star icon again. Only the unstar icon reaches it, and showActions adds that icon
     * only when callEntry is non-null.
     */
    private void removeFavorite(ContactEntry contactEntry) {
        BlockList.setStarred(contactEntry.number, false);
        contactEntry.callEntry.starred = false;
        EntryStore.getInstance().update(contactEntry.callEntry);
        // items.indexOf looks the entry up at the time of the click, so it finds the row even if
        // rows moved after binding.
        notifyItemChanged(items.indexOf(contactEntry));
        // The activity refreshes its favorites list to match the new starred flag.
        activity.reloadFavorites();
    }

    /**
     * Builds a click listener that opens a video call in one fixed app. It uses the application
     * context from AppSettings, so it adds FLAG_ACTIVITY_NEW_TASK, which Android requires when
     * starting an activity from a context that is not an Activity. Any exception, such as no app
     * handling the intent, ends in a toast and a log entry.
     */
    public static View.OnClickListener createVideoCallListener(final String number) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                try {

                    Context context = AppSettings.getContext();

                    String normalizedNumber = AppUtils.normalize(number);

                    Intent intent = new Intent(StringDecoder.decode(-4145898861573518576L));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Locale.ENGLISH keeps the formatted URI the same whatever the device locale.
                    String uriString = String.format(Locale.ENGLISH, StringDecoder.decode(-4145898977537635568L), new Object[]{normalizedNumber});
                    intent.setData(Uri.parse(uriString));
                    // Binding the intent to one package means only that app can receive it.
                    intent.setPackage(StringDecoder.decode(-4145899080616850672L));

                    context.startActivity(intent);
                } catch (Exception e) {
                    AppUtils.showToast(StringRes.cannotOpenApp);
                    BaseAdapter.LOG.error(StringDecoder.decode(-4145899196580967664L), e);
                }
            }
        };
    }

    /**
     * Built like createVideoCallListener, but the target package is set by two checks in turn. If
     * both apps are installed, the second setPackage overwrites the first; if neither is, the
     * intent has no package and the system picks a handler.
     */
    public static View.OnClickListener createMessengerListener(final String number) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Context context = AppSettings.getContext();

                    String normalizedNumber = AppUtils.normalize(number);

                    Intent intent = new Intent(StringDecoder.decode(-4145903543087871216L));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String uriString = String.format(Locale.ENGLISH, StringDecoder.decode(-4145903659051988208L), new Object[]{normalizedNumber});
                    intent.setData(Uri.parse(uriString));

                    if (AppUtils.isInstalled(StringDecoder.decode(-4145903727771464944L))) {
                        intent.setPackage(StringDecoder.decode(-4145903826555712752L));
                    }

                    if (AppUtils.isInstalled(StringDecoder.decode(-4145903925339960560L))) {
                        intent.setPackage(StringDecoder.decode(-4145904041304077552L));
                    }

                    context.startActivity(intent);
                } catch (Exception e) {
                    AppUtils.showToast(StringRes.cannotOpenApp);
                    BaseAdapter.LOG.error(StringDecoder.decode(-4145904157268194544L), e);
                }
            }
        };
    }

    /**
     * Rebuilds the bottom bar actions from the current selection; DELETE is always offered.
     */
    private void showSelectionTabs() {
        Collection events = new ArrayList();
        events.add(SelectionEvent.DELETE);
        // The single-number actions are offered for one selected row only.
        if (selectedItems.size() == 1) {
            ContactEntry entry = (ContactEntry) selectedItems.keySet().iterator().next();
            // The action becomes UNBLOCK when the normalized number is already a key in
            // AppSettings' blocked map, the same check that showActions and onBindViewHolder use.
            boolean blocked = AppSettings.getBlockedNumbers().containsKey(AppUtils.normalize(entry.number));
            events.addAll(Arrays.asList(SelectionEvent.ADD, SelectionEvent.SEND_SMS, blocked ? SelectionEvent.UNBLOCK : SelectionEvent.BLOCK, SelectionEvent.INFO));
        }
        this.activity.showSelectionActions(events);
    }

    /**
     * Builds a listener for a chat app. The number is normalized, has one substring replaced, and
     * is appended to a fixed prefix to form the URI; errors are handled as in the other listeners.
     */
    public static View.OnClickListener createChatListener(final String phoneNumber) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Context context = AppSettings.getContext();

                    String normalizedNumber = AppUtils.normalize(phoneNumber).replace(StringDecoder.decode(-4145899200875934960L), StringDecoder.decode(-4145899209465869552L));

                    String uri = StringDecoder.decode(-4145899213760836848L) + normalizedNumber;

                    Intent intent = new Intent(StringDecoder.decode(-4145899372674626800L), Uri.parse(uri));

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(StringDecoder.decode(-4145899488638743792L));

                    context.startActivity(intent);
                } catch (Exception e) {
                    AppUtils.showToast(StringRes.cannotOpenApp);
                    BaseAdapter.LOG.error(StringDecoder.decode(-4145899544473318640L), e);
                }
            }
        };
    }

    /**
     * Shows the bottom bar and sets the flag; clearSelection undoes both.
     */
    private void enterSelectionMode() {
        this.activity.showBottomBar();
        inSelectionMode = true;
    }

    /**
     * Rebuilds the expanded row's strip in this order: call, SMS, at most one of messenger, chat
     * or video call, block or unblock, then create-contact or star/unstar, and details. That is
     * five or six cells of iconSize. The listeners capture contactEntry rather than a position.
     */
    private void showActions(final ContactEntry contactEntry, LinearLayout view) {
        // The strip is cleared first because a recycled or rebound row may still hold icons from
        // an earlier bind.
        view.removeAllViews();

        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(callIcon);
        iconView.setBackgroundResource(Drawables.actionBackground);
        // addView with an explicit size makes each cell an iconSize square; the padding then
        // shrinks the glyph to half of it.
        view.addView(iconView, iconSize, iconSize);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dial(contactEntry);
            }
        });

        iconView = new ImageView(context);
        iconView.setImageDrawable(smsIcon);
        iconView.setBackgroundResource(Drawables.actionBackground);
        view.addView(iconView, iconSize, iconSize);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendSms(contactEntry);
            }
        });

        // The branches are tried in order, so when several apps are installed messenger wins over
        // chat, and chat over video call.
        if (AppUtils.isInstalled(StringDecoder.decode(-4145903156540814576L)) || AppUtils.isInstalled(StringDecoder.decode(-4145903255325062384L))) {
            iconView = new ImageView(context);
            iconView.setImageDrawable(messengerIcon);
            iconView.setBackgroundResource(Drawables.actionBackground);
            view.addView(iconView, iconSize, iconSize);
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            iconView.setOnClickListener(createMessengerListener(contactEntry.number));
        } else if (AppUtils.isInstalled(StringDecoder.decode(-4145903371289179376L))) {
            iconView = new ImageView(context);
            iconView.setImageDrawable(chatIcon);
            iconView.setBackgroundResource(Drawables.actionBackground);
            view.addView(iconView, iconSize, iconSize);
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            iconView.setOnClickListener(createChatListener(contactEntry.number));
        } else if (AppUtils.isInstalled(StringDecoder.decode(-4145903427123754224L))) {
            iconView = new ImageView(context);
            iconView.setImageDrawable(videoCallIcon);
            iconView.setBackgroundResource(Drawables.actionBackground);
            view.addView(iconView, iconSize, iconSize);
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            iconView.setOnClickListener(createVideoCallListener(contactEntry.number));
        }

        // Read fresh on every bind, so once blockNumber or unblock calls notifyItemChanged the
        // strip shows the opposite action.
        boolean blocked = AppSettings.getBlockedNumbers().containsKey(AppUtils.normalize(contactEntry.number));

        if (!blocked) {
            iconView = new ImageView(context);
            iconView.setImageDrawable(blockIcon);
            iconView.setBackgroundResource(Drawables.actionBackground);
            view.addView(iconView, iconSize, iconSize);
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            iconView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    blockNumber(contactEntry);
                }
            });
        } else {
            iconView = new ImageView(context);
            iconView.setImageDrawable(unblockIcon);
            iconView.setBackgroundResource(Drawables.actionBackground);
            view.addView(iconView, iconSize, iconSize);
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            iconView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    unblock(contactEntry);
                }
            });
        }

        // Without a CallEntry the strip offers to create a contact in place of a star.
        if (contactEntry.callEntry == null) {
            iconView = new ImageView(context);
            iconView.setImageDrawable(createContactIcon);
            iconView.setBackgroundResource(Drawables.actionBackground);
            view.addView(iconView, iconSize, iconSize);
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            iconView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openCreateContact(contactEntry);
                }
            });
        }

        // When callEntry exists, exactly one of star or unstar appears, following its starred
        // flag.
        CallEntry callLogEntry = contactEntry.callEntry;
        if (callLogEntry != null && (!callLogEntry.starred)) {
            iconView = new ImageView(context);
            iconView.setImageDrawable(starIcon);
            iconView.setBackgroundResource(Drawables.actionBackground);
            view.addView(iconView, iconSize, iconSize);
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            iconView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    addFavorite(contactEntry);
                }
            });
        } else if (callLogEntry != null && callLogEntry.starred) {
            iconView = new ImageView(context);
            iconView.setImageDrawable(unstarIcon);
            iconView.setBackgroundResource(Drawables.actionBackground);
            view.addView(iconView, iconSize, iconSize);
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            iconView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    removeFavorite(contactEntry);
                }
            });
        }

        // Details is always the last cell.
        iconView = new ImageView(context);
        iconView.setImageDrawable(detailsIcon);
        iconView.setBackgroundResource(Drawables.actionBackground);
        view.addView(iconView, iconSize, iconSize);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openCallLogDetails(contactEntry);
            }
        });

    }

    /**
     * Starts contact creation with the number and a boolean flag as extras; the result returns to
     * the activity under request code 30201010. The avatar tap uses it too.
     */
    private void openCreateContact(ContactEntry contactEntry) {
        Intent intent = new Intent(StringDecoder.decode(-4145902413511472368L));
        intent.setType(StringDecoder.decode(-4145902572425262320L));

        intent.putExtra(StringDecoder.decode(-4145902709864215792L), contactEntry.number);
        intent.putExtra(StringDecoder.decode(-4145902735634019568L), true);
        this.activity.startActivityForResult(intent, 30201010);
    }

    /**
     * Mirror of removeFavorite; only the star icon reaches it, and that icon appears only when
     * callEntry is non-null.
     */
    private void addFavorite(ContactEntry contactEntry) {
        BlockList.setStarred(contactEntry.number, true);
        contactEntry.callEntry.starred = true;
        EntryStore.getInstance().update(contactEntry.callEntry);
        notifyItemChanged(items.indexOf(contactEntry));
        activity.reloadFavorites();
    }

    /**
     * Acts on the first key of selectedItems; the bottom bar offers BLOCK only when exactly one
     * row is selected. With an empty map, next() throws NoSuchElementException.
     */
    public void blockSelected() {
        ContactEntry contactEntry = (ContactEntry) selectedItems.keySet().iterator().next();
        blockNumber(contactEntry);
    }

    /**
     * Nothing changes until the user confirms the dialog from AppUtils.confirm. The task then
     * stores a ContactRecord with the CallEntry's name, or null when there is none, and the number
     * in its email field.
     */
    void blockNumber(final ContactEntry contactEntry) {
        Task task = new Task() {
            public void run() {
                ContactRecord contactData = new ContactRecord();
                CallEntry callLogEntry = contactEntry.callEntry;
                contactData.name = callLogEntry != null ? callLogEntry.name : null;
                contactData.email = contactEntry.number;
                RecordStore.getInstance().insert(contactData);
                // After the record is stored, AppHelper is told of the block, the selection is
                // dropped and the row rebinds, so its block badge and strip update.
                AppHelper.onNumberBlocked(contactData);
                clearSelection();
                notifyItemChanged(items.indexOf(contactEntry));
                AppUtils.showMessage(StringRes.numberBlocked);
            }
        };
        AppUtils.confirm(StringRes.blockNumberQuestion, StringRes.yes, task, activity);
    }

    /**
     * Same single-selection rule as blockSelected.
     */
    public void dialSelected() {
        ContactEntry contactEntry = (ContactEntry) selectedItems.keySet().iterator().next();
        dial(contactEntry);
    }

    /**
     * Places the call on the entry's own phone account. After 1600 ms, posted through the
     * favorites tab view so it runs on the main thread, it asks the activity to reload on resume
     * and sets expandedPosition to 0, so the top row opens when the list is bound again.
     */
    void dial(final ContactEntry contactEntry) {
        AppHelper.placeCall(contactEntry.number, contactEntry.accountId, activity);
        activity.favoritesTab.postDelayed(new Runnable() {
            public void run() {
                activity.reloadOnResume = true;
                expandedPosition = 0;
            }
        }, 1600);
    }

    /**
     * Resets each selected row's background before clearing the map, because the map is the only
     * record of which views are highlighted. With nothing selected, it only hides the bar and
     * clears the flag.
     */
    public void clearSelection() {
        for (ContactEntry key : (Set<ContactEntry>) selectedItems.keySet()) {
            resetBackground((View) selectedItems.get(key));
        }

        selectedItems.clear();
        activity.hideBottomBar();
        inSelectionMode = false;
    }

    /**
     * Asks for confirmation, then deletes every selected entry. keySet is a live view of
     * selectedItems, so delete has to finish with it before clearSelection empties the map.
     */
    public void deleteSelected() {
        Task task = new Task() {
            public void run() {
                delete(selectedItems.keySet());
                clearSelection();
            }
        };

        AppUtils.confirm(StringRes.deleteQuestion, StringRes.yes, task, context);
    }

    /**
     * Deletes from the store first, then removes the same entries from the adapter's list.
     */
    void delete(Set selectedCallLogEntries) {
        ContactProvider.getInstance().delete(selectedCallLogEntries);
        removeItems(selectedCallLogEntries);
        AppUtils.showMessage(StringRes.done);
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }

    /**
     * Takes effect at the next bind; the list has to be redrawn for the strip to move.
     */
    public void setExpandedPosition(int expandedRow) {
        this.expandedPosition = expandedRow;
    }

    public boolean isSelectionMode() {
        return inSelectionMode;
    }

    /**
     * Same single-selection rule as blockSelected.
     */
    public void sendSmsToSelected() {
        ContactEntry contactEntry = (ContactEntry) selectedItems.keySet().iterator().next();
        sendSms(contactEntry);
    }

    /**
     * Builds an SMS intent for the number with separators stripped. When a default SMS app is set
     * the intent goes straight to it; otherwise the system chooses a handler.
     */
    void sendSms(ContactEntry contactEntry) {
        Intent smsIntent = new Intent(StringDecoder.decode(-4145902276072518896L));
        smsIntent.setData(Uri.parse(StringDecoder.decode(-4145902392036635888L) + PhoneNumberUtils.stripSeparators(contactEntry.number)));
        String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(AppSettings.getContext());
        if (defaultSmsApp != null) {
            smsIntent.setPackage(defaultSmsApp);
        }
        context.startActivity(smsIntent);
    }

    /**
     * Opens a number dialog for the single selected entry.
     */
    public void showNumberDialog() {
        ContactEntry contactEntry = (ContactEntry) selectedItems.keySet().iterator().next();
        new NumberDialog(contactEntry.number, activity).show();
    }

    /**
     * Same single-selection rule as blockSelected.
     */
    public void unblockSelected() {
        ContactEntry contactEntry = (ContactEntry) selectedItems.keySet().iterator().next();
        unblock(contactEntry);
    }

    /**
     * Finds the block record by normalizedNumber, which onBindViewHolder fills in when missing,
     * and removes only the first match. Unlike blockNumber, it runs without a confirmation. When
     * nothing matches, it returns before touching the selection or the row.
     */
    void unblock(final ContactEntry contactEntry) {
        ContactQuery criteria = new ContactQuery();
        criteria.normalizedEmail = contactEntry.normalizedNumber;

        Collection results = RecordStore.getInstance().query(criteria);
        if (results.isEmpty()) {
            return;
        }

        ContactRecord contactData = (ContactRecord) results.iterator().next();
        RecordStore.getInstance().delete(contactData);
        AppHelper.onNumberUnblocked(contactData);
        // Same follow-up as blockNumber: the selection is cleared and the row rebinds, so its
        // badge and strip change.
        clearSelection();
        notifyItemChanged(items.indexOf(contactEntry));
        AppUtils.showMessage(StringRes.done);
    }

    // 345801289 marks header rows, 555333 marks call rows
    @Override
    public int getItemViewType(int i) {
        if (items.get(i) == null) {
            return 345801289;
        }
        return 555333;
    }

    /**
     * The base class binds the holder first; header rows get nothing more. For a call row, this
     * loads entries ahead, fills the lazy fields, sets every child view from the entry, and wires
     * the tap, long-press and avatar listeners.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        if (getItemViewType(position) == 555333) {
            // An unloaded entry is loaded at once, then the mark is set 8 rows ahead. Binding row
            // 0 sets it to 8. Binding row 3 passes 3 > 8 - 6, so 18 entries from row 9 are
            // requested and the mark moves to 26; the next request comes past row 20.
            if (!((ContactEntry) items.get(position)).loaded) {
                AppHelper.loadEntry(position, items);
                preloadedUpTo = position + 8;
            } else if (position > preloadedUpTo - 6) {

                // Loads the next rows in the background. The mark moves here, before the load, so
                // the binds that follow don't queue the same rows again.
                final int start = preloadedUpTo;
                preloadedUpTo = start + 18;
                Runnable loadMoreRunnable = new Runnable() {
                    public void run() {
                        AppHelper.loadEntries(start + 1, items, 18);
                    }
                };

                AppHelper.getExecutor().execute(loadMoreRunnable);
            }

            ContactEntry contactEntry = (ContactEntry) items.get(position);

            // The call count and normalized number are computed once and cached on the entry for
            // later binds.
            if (contactEntry.count == null) {
                contactEntry.count = ContactProvider.getInstance().countCalls(contactEntry);
            }

            if (contactEntry.normalizedNumber == null) {
                contactEntry.normalizedNumber = AppUtils.normalize(contactEntry.number);
            }

            CallLogViewHolder viewHolder = (CallLogViewHolder) holder;

            // The first call row bound supplies rowColor, the selected-state color that
            // resetBackground restores.
            if (this.rowColor == null) {
                this.rowColor = BaseAdapter.getBackgroundColor(viewHolder.root);
            }

            ImageView avatar = viewHolder.avatar;
            TextView avatarText = viewHolder.avatarText;
            TextView name = viewHolder.name;
            ImageView simIcon = viewHolder.simIcon;
            TextView duration = viewHolder.duration;
            ImageView callType = viewHolder.callType;
            ViewGroup spamIcons = viewHolder.spamIcons;
            TextView date = viewHolder.date;
            LinearLayout actions = viewHolder.actions;

            // There are three cases. A number with a CallEntry shows its name and its photo or
            // initials; a number without one shows the number itself. A null number, or one equal
            // to a fixed marker string, shows the unknown-number text.
            if (contactEntry.number != null && (!contactEntry.number.equals(StringDecoder.decode(-4145902112863761648L)))) {
                if (contactEntry.callEntry != null) {
                    name.setText(contactEntry.callEntry.name);

                    if (contactEntry.callEntry.photo != null) {
                        // The photo bytes are decoded and turned into an avatar bitmap once, then
                        // cached on the CallEntry.
                        if (contactEntry.callEntry.bitmap == null) {
                            byte[] data = contactEntry.callEntry.photo;
                            Bitmap photo = AppUtils.decodeBitmap(data, avatar);
                            contactEntry.callEntry.bitmap = AppUtils.toAvatarBitmap(photo);
                        }

                        avatar.setImageBitmap(contactEntry.callEntry.bitmap);
                        // INVISIBLE keeps the initials view's layout space while the photo shows.
                        avatarText.setVisibility(View.INVISIBLE);
                    } else {
                        avatar.setImageDrawable(defaultAvatar);
                        avatarText.setVisibility(View.VISIBLE);
                        avatarText.setText(AppHelper.getInitials(contactEntry.callEntry));
                    }
                } else {
                    avatar.setImageDrawable(defaultAvatar);
                    avatarText.setVisibility(View.VISIBLE);
                    avatarText.setText(StringDecoder.decode(-4145902125748663536L));
                    name.setText(contactEntry.number);
                }
            } else {
                avatar.setImageDrawable(defaultAvatar);
                avatarText.setText(null);
                name.setText(StringRes.unknownNumber);
            }

            avatarText.setTextColor(nameColor);

            // For grouped calls, the format adds the count to the name already set. count is
            // unboxed here; it was filled above when missing.
            if (contactEntry.count > 1) {
                String text = String.format(StringDecoder.decode(-4145902134338598128L), name.getText(), contactEntry.count);
                name.setText(text);
            }

            // The SIM badge is set only when two or more accounts are mapped; an accountId missing
            // from the map yields a null drawable.
            if (simIconsById.size() > 1) {
                simIcon.setImageDrawable((Drawable) simIconsById.get(contactEntry.accountId));
            } else {
                simIcon.setVisibility(View.GONE);
            }

            // Treats duration as milliseconds and splits it into hours, minutes and seconds.
            // 3,725,000 gives hours 1, leaving 125,000, then mins 2, leaving 5,000, then secs 5.
            // Hours above zero select the three-field format.
            int millis = contactEntry.duration;
            int hours = millis / 1000 / 60 / 60;
            long hoursAsMillis = hours * 60 * 60 * 1000;
            int mins = (int) (((millis - hoursAsMillis) / 1000) / 60);
            long minsAsMillis = mins * 60 * 1000;
            int secs = (int) ((millis - hoursAsMillis - minsAsMillis) / 1000);

            String durationString;
            if (hours > 0) {
                // Locale.ENGLISH keeps the digits in the same form across device locales.
                durationString = String.format(Locale.ENGLISH,
                        StringDecoder.decode(-4145902168698336496L),
                        hours, mins, secs);
            } else {
                durationString = String.format(Locale.ENGLISH,
                        StringDecoder.decode(-4145902233122845936L),
                        mins, secs);
            }
            duration.setText(durationString);

            // The duration is hidden for missed and rejected calls; INVISIBLE keeps its layout
            // space so the other views don't shift.
            if ((CallDirection.MISSED.value().equals(contactEntry.type)) ||
                    (CallDirection.REJECTED.value().equals(contactEntry.type))) {

                duration.setVisibility(View.INVISIBLE);
            } else {
                duration.setVisibility(View.VISIBLE);
            }

            // The entry's type is compared with each CallDirection value to pick the direction
            // icon.
            if (CallDirection.INCOMING.value().equals(contactEntry.type)) {
                callType.setImageDrawable(incomingIcon);
            } else if (CallDirection.OUTGOING.value().equals(contactEntry.type)) {
                callType.setImageDrawable(outgoingIcon);
            } else if (CallDirection.MISSED.value().equals(contactEntry.type)) {
                callType.setImageDrawable(missedIcon);
            } else if (CallDirection.REJECTED.value().equals(contactEntry.type)) {
                callType.setImageDrawable(rejectedIcon);
            } else if (CallDirection.BLOCKED.value().equals(contactEntry.type)) {
                callType.setImageDrawable(blockedIcon);
            }

            // The badge container is emptied and refilled on each bind, so recycled rows don't
            // pile up badges; the shared spamBadge and iconLayoutParams are reused.
            boolean blocked = AppSettings.getBlockedNumbers().containsKey(contactEntry.normalizedNumber);
            if (blocked) {
                spamIcons.setVisibility(View.VISIBLE);
                spamIcons.removeAllViews();

                ImageView spamIcon = new ImageView(context);
                spamIcon.setImageDrawable(spamBadge);
                spamIcons.addView(spamIcon, iconLayoutParams);
            } else {
                spamIcons.setVisibility(View.GONE);
            }

            // AppHelper.showDate receives the midnight bounds fixed in the constructor, so it can
            // place the date against today and yesterday.
            AppHelper.showDate(contactEntry.date, todayStart, yesterdayStart, date, shortDateFormat, longDateFormat);

            // Only the row at expandedPosition shows its action strip and rebuilds it.
            if (position == this.expandedPosition) {
                actions.setVisibility(View.VISIBLE);
                showActions(contactEntry, actions);
            } else {
                actions.setVisibility(View.GONE);
            }

            // With a custom color, the name and duration use it as is, and the date uses it with
            // saturation scaled by 0.618, so a saturation of 0.8 becomes about 0.49.
            if (customColor != null) {
                name.setTextColor(customColor);
                duration.setTextColor(customColor);

                float[] hsvColor = AppUtils.toHsv(customColor);
                hsvColor[1] = hsvColor[1] * 0.618F;
                date.setTextColor(Color.HSVToColor(hsvColor));
            }

            // A new listener on each bind captures this position, which RowSelectionCallback
            // compares with expandedPosition.
            viewHolder.root.setOnClickListener(new RowClickListener(this, viewHolder, contactEntry, position));

            // Returning true consumes the long press, so no click follows it.
            viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    toggleSelection(view, contactEntry);
                    return true;
                }
            });

            // Avatar tap: without a CallEntry it opens contact creation. Otherwise it looks up the
            // contact, queries its Contacts row for the lookup key and opens the contact through
            // the lookup URI. The cursor is closed in finally, and any exception is logged.
            avatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        if (contactEntry.callEntry == null) {
                            openCreateContact(contactEntry);
                        } else {

                            ContactLookup contact = BlockList.findContact(contactEntry.callEntry.contactId, false);

                            if (contact != null) {
                                Cursor cur = activity.getContentResolver().query(
                                        ContactsContract.Contacts.CONTENT_URI,
                                        new String[]{StringDecoder.decode(-4145907292594320624L), StringDecoder.decode(-4145907309774189808L)},
                                        StringDecoder.decode(-4145907339838960880L) + contact.contactId,
                                        null,
                                        null
                                );

                                try {
                                    // Only the first row is read; when there is none, nothing
                                    // opens.
                                    if (cur.moveToNext()) {
                                        String lookupKey = cur.getString(cur.getColumnIndex(StringDecoder.decode(-4145907361313797360L)));
                                        Uri uri = ContactsContract.Contacts.getLookupUri(contact.contactId, lookupKey);

                                        Intent intent = new Intent(StringDecoder.decode(-4145907391378568432L));
                                        intent.setDataAndType(uri, StringDecoder.decode(-4145907507342685424L));
                                        intent.putExtra(StringDecoder.decode(-4145907644781638896L), true);

                                        activity.startActivityForResult(intent, 0);
                                    }
                                } finally {
                                    cur.close();
                                }
                            }

                        }
                    } catch (Exception e) {
                        LOG.error(StringDecoder.decode(-4145907773630657776L), e);
                    }
                }
            });

            // A selected entry now bound to a different root has that root stored and highlighted,
            // so clearSelection resets the view that actually shows it. Every other row is reset,
            // so a recycled view loses a highlight left over from another entry.
            if (selectedItems.containsKey(contactEntry)) {
                selectedItems.put(contactEntry, viewHolder.root);
                highlight(viewHolder.root);
            } else {
                resetBackground(viewHolder.root);
            }
        }
    }

    /**
     * Headers come from the base class with the title aligned to the reading direction and the
     * tinted avatar as their icon. Call rows inflate the call-log layout, and any other type gets
     * a styled default holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 345801289) {
            BaseViewHolder viewHolder = (BaseViewHolder) super.onCreateViewHolder(parent, viewType);
            if (AppUtils.isRtl()) {
                viewHolder.title.setGravity(Gravity.RIGHT);
            } else {
                viewHolder.title.setGravity(Gravity.LEFT);
            }
            viewHolder.icon.setImageDrawable(defaultAvatar);
            return viewHolder;
        } else if (viewType == 555333) {
            View itemView = this.inflater.inflate(LayoutRes.callLogItem, parent, false);
            return new CallLogViewHolder(itemView);
        } else {
            BaseViewHolder viewHolder = createDefaultViewHolder(parent);
            AppHelper.styleViewHolder(viewHolder);
            return viewHolder;
        }
    }

    /**
     * Caches the child views of one call row so that binding does not repeat findViewById.
     */
    static class CallLogViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public ImageView avatar;
        public TextView avatarText;
        public TextView name;
        public ImageView simIcon;
        public TextView duration;
        public ImageView callType;
        public ViewGroup spamIcons;
        public TextView date;
        public LinearLayout actions;

        public CallLogViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            avatar = itemView.findViewById(IdRes.avatar);
            avatarText = itemView.findViewById(IdRes.avatarText);
            name = itemView.findViewById(IdRes.name);
            simIcon = itemView.findViewById(IdRes.simIcon);
            duration = itemView.findViewById(IdRes.duration);
            callType = itemView.findViewById(IdRes.callType);
            spamIcons = itemView.findViewById(IdRes.badges);
            date = itemView.findViewById(IdRes.date);
            actions = itemView.findViewById(IdRes.actions);
        }
    }
}

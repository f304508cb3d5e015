/*
 * Keeps the item list and the single ad row shared by the app's RecyclerView lists. The list is a
 * private copy, and placeAdRow appends one null item when an ad is held and the list is
 * unfiltered, non-empty and has no null yet. refresh takes at most one ad from the queue for this
 * adapter's ListConfig. While the list scrolls, refresh is held back, and onScrollState replays it
 * once the list is idle. Binding fills only the null row, and subclasses bind the rest after
 * calling super.
 */
package app.blocklist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

import data.AdEntry;
import logging.AppLog;
import logging.AppLogFactory;
import model.ColorTheme;
import model.ListConfig;
import model.ThemeMode;
import settings.AppSettings;
import util.AppHelper;
import util.AppUtils;

/**
 * Base of the app's lists. It holds the items and the theme values the rows use. A null item is
 * the list's ad row: when the list shows ads, refresh() takes the next ad of the list's queue and
 * adds the row at the end, outside search results; a row of the base-row layout shows it.
 * Subclasses inflate their own rows (itemLayoutRes) for the other items.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final AppLog LOG = AppLogFactory.getLogger(BaseAdapter.class.getSimpleName());

    Context context;
    LayoutInflater inflater;
    List items;
    /**
     * These theme values are read once, at construction, and never read again.
     */
    ThemeMode themeMode = AppSettings.getThemeMode();
    ColorTheme accentColor = AppSettings.getColorTheme() != null ? AppSettings.getColorTheme() : AppSettings.getDefaultTheme();
    Integer textColorOverride = AppHelper.getCustomTextColor();
    boolean animating;

    private final int baseRowLayoutRes;
    private final boolean showAds;
    private final ListConfig config;
    private AdEntry ad;
    private boolean filtering;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private boolean refreshPending;

    public BaseAdapter(Collection items, int itemLayoutRes, int baseRowLayoutRes, boolean showAds,
                       ListConfig config, Activity activity) {
        this.items = new ArrayList(items);
        this.baseRowLayoutRes = baseRowLayoutRes;
        this.showAds = showAds;
        this.config = config;
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setItems(Collection items) {
        // A new copy replaces the list, which drops any old ad row; placeAdRow then adds it back
        // if the rules allow.
        this.items = new ArrayList(items);
        placeAdRow();
        notifyDataSetChanged();
    }

    /** Search results get no ad row. */
    public void setFiltering(boolean filtering) {
        // Only sets the flag: an ad row already in the list stays until setItems replaces the
        // list.
        this.filtering = filtering;
    }

    /** A refresh asked for while the list scrolls waits until it stops. */
    public void onScrollState(int state) {
        scrollState = state;
        // Example: a refresh during a fling sets refreshPending, and when the state later reaches
        // IDLE the held refresh runs once.
        if (state == RecyclerView.SCROLL_STATE_IDLE && refreshPending) {
            refresh();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Called when the list's ads are ready: takes one for the ad row and redraws the rows. */
    public void refresh() {
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            refreshPending = true;
            return;
        }
        refreshPending = false;
        Queue<AdEntry> queue = AppSettings.getAdQueues().get(config);
        // Once an ad is held it is kept, and later refreshes do not poll the queue again. A
        // missing queue or showAds false leaves ad null.
        if (showAds && ad == null && queue != null) {
            ad = queue.poll();
        }
        placeAdRow();
        notifyDataSetChanged();
    }

    private void placeAdRow() {
        // The contains(null) check keeps the ad rows to at most one. An empty list gets none, so a
        // list showing only an ad never appears.
        if (ad != null && !filtering && !items.isEmpty() && !items.contains(null)) {
            items.add(null);
        }
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void removeItems(Collection removed) {
        items.removeAll(removed);
        notifyDataSetChanged();
    }

    public void removeItem(Object item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /** The colour of the selected state (child 3) of a row's StateListDrawable background. */
    public static Integer getBackgroundColor(View row) {
        GradientDrawable selected = (GradientDrawable) AppHelper.getStateDrawable((StateListDrawable) row.getBackground(), 3);
        ColorStateList color = selected.getColor();
        // A GradientDrawable with no colour state list yields 0.
        return color != null ? color.getDefaultColor() : 0;
    }

    public BaseViewHolder createDefaultViewHolder(ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(baseRowLayoutRes, parent, false));
    }

    /** Subclasses hand the null rows (view type 345801289) to this. */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDefaultViewHolder(parent);
    }

    /** Shows the list's ad in the ad row. Subclasses bind their own rows after calling this. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows that hold an item are left untouched, and so is the ad row until an ad is held.
        if (items.get(position) != null || ad == null) {
            return;
        }
        ViewGroup row = (ViewGroup) holder.itemView;
        // Only one kind of ad is shown, checked in this order: native, then max with its view,
        // then the click factory.
        if (ad.nativeAd != null) {
            AppUtils.showNativeAd(ad.nativeAd, row);
        } else if (ad.maxAd != null) {
            AppUtils.showMaxAd(ad.maxAd, ad.view, row);
        } else if (ad.clickFactory != null) {
            AppUtils.showClickAd(ad.clickFactory, row);
        }
    }
}

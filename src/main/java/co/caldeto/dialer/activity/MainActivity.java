/*
 * Main screen of a dialer. It shows three pages (recents, favorites, groups) in a ViewPager, and
 * each page is a RecyclerView whose adapter is rebuilt by reloadRecents, reloadFavorites or
 * reloadGroups. Recents are queried from ContactProvider and the other two from EntryStore, using
 * three query objects built in onCreate and shared with the search watcher and clearSearch.
 * showBottomBar, showSelectionActions, setCountLabel and hideBottomBar swap the search header for
 * a selection bar, and its buttons act on the adapter of the current page. Child activities are
 * started with request codes that onActivityResult matches to decide which lists to rebuild.
 * Config checks, profile sync and the readiness check run on AppHelper's executor and record their
 * timing in SharedPreferences.
 */
package co.caldeto.dialer.activity;

import app.blocklist.adapter.CallLogAdapter;
import app.blocklist.adapter.ContactAdapter;
import dao.AccountFilters;
import app.dao.CallEntry;
import dao.ContactFilters;
import dao.ContactRecord;
import app.store.ContactProvider;
import app.store.EntryStore;
import app.store.ResetHelper;

import query.AllContactsQuery;
import query.ContactQuery2;
import query.EntryQuery;

import contacts.BlockList;

import lookup.ContactLookup;

import util.AppHelper;
import util.AppUtils;
import util.TabPagerAdapter;

import res.ColorRes;
import res.DimenRes;
import res.Drawables;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import popup.PopupController;

import strings.StringDecoder;

import settings.AppSettings;
import config.ProfileInfo;

import callback.ResponseCallback;
import task.Task;
import callback.ValueCallback;

import dialog.DialogHolder;
import dialog.PopupMenuHelper;
import dialog.RatePromptDialog;
import dialog.SettingsPromptDialog;
import dialog.WelcomeDialog;

import types.ClockStyle;
import model.SelectionEvent;
import model.ThemeMode;
import types.TimingConfig;

import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * popupMenu, backupMenu, adContainer, currentTheme, logger, showMenu, closeActivity, applyTheme
 * and getAccentColor are used below but not declared in this class, so they are inherited from
 * BaseActivity.
 */
public class MainActivity extends BaseActivity {

    /**
     * refreshTheme recolours it only for the LIGHT and DARK theme modes and leaves it unchanged
     * for any other mode.
     */
    ViewGroup rootLayout; //background follows theme

    TextView selectedCountText, searchHint;
    /**
     * A page position maps to its tab view through tabs.get(position), so the order of the tabs
     * list decides what each index means.
     */
    ViewPager viewPager; //3 tabs

    RecyclerView recentsRecycler;
    RecyclerView groupsRecycler;
    RecyclerView favoritesRecycler;
    PagerSlidingTabStrip tabStrip; //recents / favorites / groups
    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the activity is
     * in the foreground.
     */
    BroadcastReceiver receiver;

    RelativeLayout recentsTab;
    public RelativeLayout favoritesTab;
    View groupsTab;
    /**
     * The three adapters stay null until the first reload of their tab, which is why most code
     * below null-checks them before use.
     */
    ContactAdapter groupsList;
    ContactAdapter favoritesList;
    CallLogAdapter recentsList;
    /**
     * recentsFilter is run against ContactProvider, while groupsFilter and favoritesFilter are run
     * against EntryStore. The search text is written into all three.
     */
    ContactQuery2 recentsFilter;
    EntryQuery groupsFilter;
    EntryQuery favoritesFilter;

    ViewGroup dialpadButton, addContactButton, favoritesShortcut, groupsShortcut, importButton;

    ImageView dialpadIcon, addContactIcon, importIcon;

    Handler handler;
    SharedPreferences prefs;
    long launchCount;
    /**
     * Maps each tab view to the Boolean passed as the second constructor argument of its adapter.
     * The reload methods unbox it, so it must be filled before any reload runs.
     */
    Map tabEnabled;
    PagerAdapter pagerAdapter;
    /**
     * Holds recents, favorites and groups in that order, filled by setupTabs. Index in this list
     * equals pager position.
     */
    List tabs = new ArrayList();
    /**
     * Mark tabs whose list was already built. The page-selection handler loads a tab only while
     * its flag is false, and resetTabs and a page change during search set them back to false.
     */
    boolean recentsLoaded, groupsLoaded, favoritesLoaded;

    PopupMenuHelper actionPopup;

    NotificationManager notificationManager;

    View overlay;
    View addButton, deleteButton, actionBar;
    View hintLabel;

    View searchBar;
    View newBadge;
    boolean searching;
    /**
     * Stays null until the first call to showSelectionActions computes it. After that it is never
     * recomputed.
     */
    Integer columnCount;
    EditText searchInput;
    View searchClearButton;
    View searchOpenButton;
    /**
     * Set on an executor thread by checkRemoteConfig and read on the main thread in onBackPressed.
     * useStoreLink is filled by the same response and keeps its default false until a response
     * arrives.
     */
    boolean ratePromptDue;
    boolean useStoreLink;
    RelativeLayout roleBanner;
    TextView roleBannerText;

    boolean created = false;
    /**
     * Set after a dial result when this app is the default dialer. onResume consumes it once and
     * then clears it.
     */
    public boolean reloadOnResume = false;
    DialogHolder pendingDialog;

    /**
     * The request-code checks are separate ifs, not an else chain, so every block that matches a
     * code runs. 30201010 is matched twice below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the recents adapter is rebuilt for this code, and only when the result is
        // RESULT_OK.
        if (requestCode == 35557556) {
            if (resultCode == RESULT_OK) {
                reloadRecents();
            }
        }
        if (requestCode == 55555556) {
            if (resultCode == RESULT_OK) {
                reloadGroups();
                reloadFavorites();
            }
        }
        // Runs for any result code, including a cancelled import. It clears AppHelper's cache and
        // rebuilds recents and groups. On RESULT_OK the second 30201010 block below then rebuilds
        // groups again and scrolls to the imported entry.
        if (requestCode == 30201010) { //import result
            AppHelper.clearCache();
            reloadRecents();
            reloadGroups();
        }
        // The lists are rebuilt only when the result is OK and AppHelper reports premium.
        // Otherwise nothing changes.
        if (requestCode == 784332) {
            if (resultCode == RESULT_OK) {
                if (AppHelper.isPremium()) {
                    reloadRecents();
                    reloadFavorites();
                    reloadGroups();
                }
            }
        }
        // finishAffinity closes every activity of this task, and the new Intent for the same class
        // then starts a fresh MainActivity with a new onCreate.
        if (requestCode == 436436734) {
            if (resultCode == RESULT_OK) {
                finishAffinity();
                startActivity(new Intent(this, getClass()));
            }
        }
        // The code sent by the dialpad, favorites and groups shortcuts. As default dialer, the
        // refresh is deferred: after 900 ms reloadOnResume is set, so the next onResume rebuilds
        // recents. The return ends the method, and no later code matches 11140000 anyway.
        if (requestCode == 11140000) {
            if (resultCode == RESULT_OK) {
                if (AppHelper.isDefaultDialer(this)) {
                    overlay.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadOnResume = true;
                        }
                    }, 900);
                    return;
                } else {
                    // When this app is not the default dialer, recents are reloaded through the
                    // readiness check in refreshRecentsAsync instead of waiting for onResume.
                    refreshRecentsAsync();
                }
            }
        }
        if (requestCode == 1600000) { //default dialer role holder
            if (resultCode == RESULT_OK) {
                // Stores the current time under a StringDecoder key, then hides the banner because
                // the role request succeeded.
                prefs.edit().putLong(StringDecoder.decode(-4145847253246489840L), System.currentTimeMillis()).apply();
                roleBanner.setVisibility(View.GONE);
            }
        }
        if (requestCode == 311110000) {
            if (resultCode == RESULT_OK) {
                EntryQuery query = new EntryQuery();
                // The picked contact's id comes from an Intent extra, with -1 as the default. The
                // query result is assumed to hold at least one entry, because next() is called
                // without a hasNext check.
                query.id = data.getLongExtra(StringDecoder.decode(-4145847287606228208L), -1);
                CallEntry entry = (CallEntry) EntryStore.getInstance().query(query).iterator().next();
                // reloadFavorites assigns favoritesList, so the addFavorite call that follows
                // always has an adapter.
                if (favoritesList == null) reloadFavorites();
                favoritesList.addFavorite(entry);
            }
        }
        if (requestCode == 30201010) {
            if (resultCode == RESULT_OK) {
                AppHelper.clearCache();
                reloadGroups();
                // BlockList resolves the returned data URI. Nothing more happens when it yields
                // null.
                ContactLookup found = BlockList.lookup(data.getData());
                if (found != null) {
                    EntryQuery query = new EntryQuery();
                    query.number = found.number;
                    CallEntry imported = (CallEntry) EntryStore.getInstance().query(query).iterator().next();
                    // Linear scan of the groups adapter for the imported number. Null items are
                    // skipped and the loop stops at the first match; for example, a match at index
                    // 4 calls scrollToPosition(4).
                    for (int i = 0; i < groupsList.getItemCount(); i++) {
                        CallEntry item = (CallEntry) groupsList.getItem(i);
                        if (item != null) {
                            if (imported.number.equals(item.number)) {
                                groupsRecycler.getLayoutManager().scrollToPosition(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each press does exactly one thing, in this priority: popup menu, pending dialog, backup menu,
     * action popup, selection in recents, then favorites, then groups, then search, and only then the
     * prompts or closing.
     */
    @Override
    public void onBackPressed() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else {
            if (pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismiss();
            } else {
                if (backupMenu != null && backupMenu.isShowing()) {
                    backupMenu.dismiss();
                } else {
                    if (actionPopup != null && actionPopup.isShowing())
                        actionPopup.dismiss();
                    else {
                        if (recentsList != null && recentsList.isSelectionMode()) {
                            recentsList.clearSelection();
                        } else {
                            if (favoritesList != null && favoritesList.isSelectionMode()) {
                                favoritesList.clearSelection();
                            } else {
                                if (groupsList != null && groupsList.isSelectionMode()) {
                                    groupsList.clearSelection();
                                } else {
                                    if (searching) {
                                        clearSearch();
                                    } else {
                                        // Non-premium users may get the rate dialog first. The
                                        // return leaves the activity open, so the next back press
                                        // re-evaluates the whole chain.
                                        if (!AppHelper.isPremium()) {
                                            if (AppHelper.shouldPromptRate()) {
                                                RatePromptDialog dialog = new RatePromptDialog(this);
                                                dialog.show();
                                                return;
                                            }
                                        }
                                        if (AppHelper.shouldPromptSettings()) {
                                            SettingsPromptDialog dialog = new SettingsPromptDialog(this);
                                            dialog.show();
                                            return;
                                        } else {
                                            // Set by checkRemoteConfig. The timestamp written here
                                            // is stored before the confirm dialog is shown, so it
                                            // is saved whether the user accepts or declines.
                                            if (ratePromptDue) {
                                                prefs.edit().putLong(StringDecoder.decode(-4145847218886751472L), System.currentTimeMillis()).apply();
                                                Task rate = new Task() {
                                                    @Override
                                                    public void run() {
                                                        String packageName = getPackageName();
                                                        // Keeps the part of the package name after the last
                                                        // separator. If the separator does not occur,
                                                        // lastIndexOf gives -1, +1 gives 0, and the whole
                                                        // package name is used.
                                                        String shortName = packageName.substring(packageName.lastIndexOf(StringDecoder.decode(-4145847498059625712L)) + 1);
                                                        try {
                                                            String link = String.format(StringDecoder.decode(-4145847506649560304L), StringDecoder.decode(-4145847532419364080L), shortName);
                                                            // Without useStoreLink, the short-name link is
                                                            // replaced by one built from the full package name.
                                                            // It is replaced once more when the installer
                                                            // package, which may be null, starts with a given
                                                            // prefix.
                                                            if (!useStoreLink) {
                                                                link = String.format(StringDecoder.decode(-4145847635498579184L), packageName);
                                                                String installer = getPackageManager().getInstallerPackageName(packageName);
                                                                if (installer != null && installer.startsWith(StringDecoder.decode(-4145847734282826992L))) {
                                                                    link = String.format(StringDecoder.decode(-4145847781527467248L), packageName);
                                                                }
                                                            }
                                                            // Both paths open the chosen link with an Intent and
                                                            // then close the activity. If no app can handle the
                                                            // link, ActivityNotFoundException switches to a
                                                            // fallback link, also built from the short name.
                                                            Intent intent = new Intent(StringDecoder.decode(-4145847974800995568L), Uri.parse(link));
                                                            startActivity(intent);
                                                            closeActivity();
                                                        } catch (ActivityNotFoundException e) {
                                                            String fallbackLink = String.format(StringDecoder.decode(-4145848090765112560L), StringDecoder.decode(-4145848116534916336L), shortName);
                                                            Intent fallback = new Intent(StringDecoder.decode(-4145848219614131440L), Uri.parse(fallbackLink));
                                                            startActivity(fallback);
                                                            closeActivity();
                                                        }
                                                    }
                                                };
                                                // Confirm dialog: the positive choice runs the rate
                                                // Task above, and the negative one only closes the
                                                // activity.
                                                AppUtils.showConfirm(StringRes.rate_prompt_title, StringRes.rate_prompt_message, rate, new Task() {
                                                    @Override
                                                    public void run() {
                                                        closeActivity();
                                                    }
                                                }, this);
                                            } else {
                                                // Reached when no menu, selection, search or prompt
                                                // is pending, so a back press closes the activity.
                                                closeActivity();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds every view field by id and must run after setContentView. The dialpad, add-contact and
     * import containers expect their icon ImageView as child 0, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    void initViews() {
        searchBar = findViewById(IdRes.search_bar);
        newBadge = findViewById(IdRes.new_badge);
        searchHint = findViewById(IdRes.search_hint);
        searchOpenButton = findViewById(IdRes.search_open);
        searchInput = findViewById(IdRes.search_input);
        searchClearButton = findViewById(IdRes.search_clear);
        overlay = findViewById(IdRes.overlay);
        selectedCountText = findViewById(IdRes.selected_count);
        addButton = findViewById(IdRes.add_button);
        deleteButton = findViewById(IdRes.delete_button);
        actionBar = findViewById(IdRes.action_bar);
        hintLabel = findViewById(IdRes.hint_label);
        // Assigns the container field and its first child in one expression. The icon is then
        // tinted separately from the container in onCreate.
        dialpadIcon = (ImageView) (dialpadButton = (ViewGroup) findViewById(IdRes.dialpad_button)).getChildAt(0);
        addContactIcon = (ImageView) (addContactButton = (ViewGroup) findViewById(IdRes.add_contact_button)).getChildAt(0);
        favoritesShortcut = findViewById(IdRes.favorites_shortcut);
        importIcon = (ImageView) (importButton = (ViewGroup) findViewById(IdRes.import_button)).getChildAt(0);
        groupsShortcut = findViewById(IdRes.groups_shortcut);
        rootLayout = findViewById(IdRes.root_layout);
        tabStrip = findViewById(IdRes.tab_strip);
        viewPager = findViewById(IdRes.view_pager);
        roleBanner = findViewById(IdRes.role_banner);
        roleBannerText = findViewById(IdRes.role_banner_text);
        recentsTab = findViewById(IdRes.recents_tab);
        recentsRecycler = findViewById(IdRes.recents_list);
        favoritesTab = findViewById(IdRes.favorites_tab);
        favoritesRecycler = findViewById(IdRes.favorites_list);
        groupsTab = findViewById(IdRes.groups_tab);
        groupsRecycler = findViewById(IdRes.groups_list);
        adContainer = findViewById(IdRes.content_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppSettings reports blocked, it returns before setContentView and initViews,
        // leaving every view field, prefs and the adapters unset.
        if (AppSettings.isBlocked()) return;
        setContentView(LayoutRes.activity_main);

        initViews();
        // created is set to true before tabEnabled is filled, so every entry put into tabEnabled
        // later in this method is true.
        created = true;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(-4145847090037732592L));
        handler = new Handler();

        boolean introduced = prefs.getBoolean(StringDecoder.decode(-4145847145872307440L), false);
        // Reads the stored counter, 0 when absent, and adds one; a stored 4 becomes 5, which is
        // written back and kept in launchCount.
        launchCount = prefs.getLong(StringDecoder.decode(-4145847167347143920L), 0) + 1;
        prefs.edit().putLong(StringDecoder.decode(-4145847193116947696L), launchCount).apply();

        // The receiver acts only when a particular boolean extra is true. It then cancels the
        // tracked notifications, refreshes ContactProvider and rebuilds the recents adapter.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra(StringDecoder.decode(-4145862929877120240L), false)) {
                    cancelNotifications();
                    ContactProvider.getInstance().refresh();
                    reloadRecents();
                }
            }
        };

        Bitmap bitmap = AppUtils.loadBitmap(Drawables.ic_search);
        // The icon is a square of 40% of the search bar height, truncated to int. For example, a
        // 125 px bar gives (int) 50.0 = 50 px, and 121 px gives (int) 48.4 = 48 px.
        final int size = (int) (getResources().getDimensionPixelSize(DimenRes.search_bar_height) * 0.4);
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);

        Drawable searchIcon = new BitmapDrawable(getResources(), bitmap);
        int hintColor = getResources().getColor(ColorRes.hint);
        searchInput.setHintTextColor(hintColor);
        searchInput.setTextColor(ContextCompat.getColor(this, ColorRes.text_default));
        searchIcon.setColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP);
        // Under RTL the icon goes in the right compound-drawable slot so it sits at the start of
        // the text. Otherwise it goes in the left slot.
        if (AppUtils.isRtl()) {
            searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, searchIcon, null);
        } else {
            searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        }

        // The icons use the inverse text colour when the current colour theme is one of the dark
        // colour themes, and the default text colour otherwise.
        int tintColor = (AppSettings.getDarkColorThemes().contains(AppSettings.getColorTheme())) ? ContextCompat.getColor(this, ColorRes.text_inverse) : ContextCompat.getColor(this, ColorRes.text_default);
        AppHelper.applyTint(dialpadButton);
        dialpadIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        AppHelper.applyTint(addContactButton);
        addContactIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        AppHelper.applyTint(importButton);
        importIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        AppHelper.applyTint(favoritesShortcut);
        ImageView favoritesIcon = (ImageView) favoritesShortcut.getChildAt(0);
        favoritesIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        AppHelper.applyTint(groupsShortcut);
        ImageView groupsIcon = (ImageView) groupsShortcut.getChildAt(0);
        groupsIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        // Show banner and fill recents when not the default dialer
        if (!AppHelper.isDefaultDialer(this)) {
            roleBanner.setBackgroundColor(AppSettings.getColorTheme().getColor());
            if (AppSettings.getDarkColorThemes().contains(AppSettings.getColorTheme())) {
                roleBannerText.setTextColor(ContextCompat.getColor(AppSettings.getContext(), ColorRes.text_inverse));
            } else {
                roleBannerText.setTextColor(ContextCompat.getColor(AppSettings.getContext(), ColorRes.text_default));
            }
            roleBanner.setVisibility(View.VISIBLE);
            refreshRecentsAsync();
        }

        // The remote config check and contact sync run only after the welcome dialog has been seen
        // once. On first launch only the dialog is shown.
        cancelNotifications();
        if (!introduced) {
            WelcomeDialog welcomeDialog = new WelcomeDialog(this);
            welcomeDialog.show();
        } else {
            checkRemoteConfig();
            maybeSyncContacts();
        }

        // Recents use ContactQuery2 with the default account filter, visibleOnly and
        // includeHidden, the last set a few lines below. Favorites add includeAll and active;
        // groups add only active.
        recentsFilter = new ContactQuery2();
        recentsFilter.accounts = new ArrayList<>();
        recentsFilter.accounts.add(AccountFilters.Defaults.defaultFilter.value);
        recentsFilter.visibleOnly = true;

        favoritesFilter = new EntryQuery();
        favoritesFilter.accounts = new ArrayList<>();
        favoritesFilter.accounts.add(ContactFilters.Defaults.defaultFilter.value);

        favoritesFilter.includeAll = true;
        recentsFilter.includeHidden = true;
        favoritesFilter.active = true;

        groupsFilter = new EntryQuery();
        groupsFilter.accounts = new ArrayList<>();
        groupsFilter.accounts.add(ContactFilters.Defaults.defaultFilter.value);
        groupsFilter.active = true;

        // Recents (call log) list
        LinearLayoutManager recentsLayoutManager = new LinearLayoutManager(this);
        recentsRecycler.setLayoutManager(recentsLayoutManager);
        DividerItemDecoration recentsDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recentsDivider.setDrawable(AppHelper.getDividerDrawable());
        recentsRecycler.addItemDecoration(recentsDivider);
        // Scroll state is forwarded only once an adapter exists. The listener reads the field on
        // every event, so it keeps working after a reload swaps the adapter.
        recentsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (recentsList != null) {
                    recentsList.onScrollState(state);
                }
            }
        });
        if (AppUtils.isRtl()) {
            // Rotating the list 180° about the Y axis mirrors it horizontally for right-to-left
            // layouts. The same is done for the other two lists.
            recentsRecycler.setRotationY(180);
        }

        // Favorites list
        LinearLayoutManager favoritesLayoutManager = new LinearLayoutManager(this);
        favoritesRecycler.setLayoutManager(favoritesLayoutManager);
        DividerItemDecoration favoritesDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        favoritesDivider.setDrawable(AppHelper.getDividerDrawable());
        favoritesRecycler.addItemDecoration(favoritesDivider);
        favoritesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (favoritesList != null) {
                    favoritesList.onScrollState(state);
                }
            }
        });
        if (AppUtils.isRtl()) {
            favoritesRecycler.setRotationY(180);
        }

        // Groups list
        LinearLayoutManager groupsLayoutManager = new LinearLayoutManager(this);
        groupsRecycler.setLayoutManager(groupsLayoutManager);
        DividerItemDecoration groupsDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        groupsDivider.setDrawable(AppHelper.getDividerDrawable());
        groupsRecycler.addItemDecoration(groupsDivider);
        groupsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (groupsList != null) {
                    groupsList.onScrollState(state);
                }
            }
        });
        if (AppUtils.isRtl()) {
            groupsRecycler.setRotationY(180);
        }

        ((SimpleItemAnimator) recentsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) favoritesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) groupsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // setupTabs fills the tabs list, which the startup-tab code below needs for tabs.indexOf.
        setupTabs();

        // Each value is the created flag, true at this point. The Boolean is what each adapter
        // constructor receives.
        tabEnabled = new HashMap();
        tabEnabled.put(recentsTab, created);
        tabEnabled.put(groupsTab, created);
        tabEnabled.put(favoritesTab, created);

        // Startup tab
        if (ClockStyle.RECENTS.value().equals(AppSettings.getSettings().clockStyle)) {
            // Recents is page 0, so it is loaded here directly and marked loaded. For favorites or
            // groups only the page is switched without animation, and their loaded flags stay
            // false for the page-selection handler.
            reloadRecents();
            recentsLoaded = true;
        } else if (ClockStyle.FAVORITES.value().equals(AppSettings.getSettings().clockStyle)) {
            viewPager.setCurrentItem(tabs.indexOf(favoritesTab), false);
            // On the favorites start page the add-contact button is replaced by a shortcut that
            // opens the dialpad. The groups case does the same with the import button.
            addContactButton.setVisibility(View.INVISIBLE);
            favoritesShortcut.setVisibility(View.VISIBLE);
        } else if (ClockStyle.GROUPS.value().equals(AppSettings.getSettings().clockStyle)) {
            viewPager.setCurrentItem(tabs.indexOf(groupsTab), false);
            importButton.setVisibility(View.INVISIBLE);
            groupsShortcut.setVisibility(View.VISIBLE);
        }

        searchOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searching is set before hideSearchBar, so hideBottomBar later knows to restore
                // the input field rather than the collapsed bar.
                searching = true;
                hideSearchBar();
                showSearchInput();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Nothing is filtered until the recents adapter exists. The trimmed text, e.g. "
                // ann " becoming "ann", goes into all three filters, but only the current page is
                // re-queried.
                if (recentsList != null) {
                    String query = searchInput.getText().toString().trim();
                    recentsFilter.query = query;
                    favoritesFilter.query = query;
                    groupsFilter.query = query;
                    int tab = viewPager.getCurrentItem();
                    if (tabs.get(tab) == recentsTab) {
                        recentsList.setFiltering(true);
                        Collection items = ContactProvider.getInstance().query(recentsFilter);
                        recentsList.setItems(items);
                    } else {
                        if (tabs.get(tab) == favoritesTab) {
                            if (favoritesList != null) {
                                favoritesList.setFiltering(true);
                                Collection items = EntryStore.getInstance().query(favoritesFilter);
                                favoritesList.setItems(items);
                            }
                        } else {
                            if (tabs.get(tab) == groupsTab) {
                                if (groupsList != null) {
                                    groupsList.setFiltering(true);
                                    Collection items = EntryStore.getInstance().query(groupsFilter);
                                    groupsList.setItems(items);
                                }
                            }
                        }
                    }
                }
            }
        });
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearSearch restores the unfiltered queries. resetTabs then marks every tab
                // unloaded so the next page selection rebuilds its list.
                clearSearch();
                resetTabs();
            }
        });
        // Tapping the dimmed overlay ends selection mode in all three adapters, not just the one
        // on the current page.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recentsList != null && recentsList.isSelectionMode()) {
                    recentsList.clearSelection();
                }
                if (favoritesList != null && favoritesList.isSelectionMode()) {
                    favoritesList.clearSelection();
                }
                if (groupsList != null && groupsList.isSelectionMode()) {
                    groupsList.clearSelection();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the current page's adapter acts; the three checks are exclusive because
                // tabs holds three distinct views. That adapter is assumed non-null because a
                // selection exists on it.
                int current = viewPager.getCurrentItem();
                if (tabs.get(current) == recentsTab) {
                    recentsList.deleteSelected();
                }
                if (tabs.get(current) == favoritesTab) {
                    favoritesList.deleteSelected();
                }
                if (tabs.get(current) == groupsTab) {
                    groupsList.deleteSelected();
                }

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recents use dialSelected while the other two adapter types use callSelected.
                int tab = viewPager.getCurrentItem();
                if (tabs.get(tab) == recentsTab) {
                    recentsList.dialSelected();
                }
                if (tabs.get(tab) == favoritesTab) {
                    favoritesList.callSelected();
                }
                if (tabs.get(tab) == groupsTab) {
                    groupsList.callSelected();
                }

            }
        });

        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // actionPopup is created in setupActionPopup, which showSelectionActions calls before this bar
                // becomes visible.
                if (actionPopup.isShowing()) {
                    actionPopup.dismiss();
                } else {
                    actionPopup.show();
                }
            }
        });


        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap after the badge appears hides it and records the time. showMenu
                // returns the popup, which is stored so a back press can dismiss it.
                if (newBadge.getVisibility() == View.VISIBLE) {
                    newBadge.setVisibility(View.INVISIBLE);
                    prefs.edit().putLong(StringDecoder.decode(-4145850611910915312L), System.currentTimeMillis()).apply();
                }
                popupMenu = showMenu(popupMenu, MainActivity.this);
            }
        });

        // One listener is shared by the dialpad button and both shortcuts, and all of them start
        // DialActivity with request code 11140000.
        View.OnClickListener dialListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, DialActivity.class);
                startActivityForResult(intent, 11140000);
            }
        };
        dialpadButton.setOnClickListener(dialListener);
        favoritesShortcut.setOnClickListener(dialListener);
        groupsShortcut.setOnClickListener(dialListener);

        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactPicker();
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker Intent is built from StringDecoder strings. Its result comes back
                // under 30201010, which both import blocks in onActivityResult handle.
                Intent intent = new Intent(StringDecoder.decode(-4145863711561168112L));
                intent.setType(StringDecoder.decode(-4145863836115219696L));
                intent.putExtra(StringDecoder.decode(-4145863969259205872L), true);
                startActivityForResult(intent, 30201010);
            }
        });

        // Banner tap: Android 10+ role dialog, otherwise an intent
        roleBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 10 and later, the request is made only while the role is available
                // and not yet held; otherwise a tap does nothing. Older versions send an Intent
                // carrying this package name. Both paths use request code 1600000.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    RoleManager roleManager = getSystemService(RoleManager.class);
                    if (roleManager.isRoleAvailable(StringDecoder.decode(-4145864441705608432L)) && !roleManager.isRoleHeld(StringDecoder.decode(-4145864544784823536L))) {
                        Intent intent = roleManager.createRequestRoleIntent(StringDecoder.decode(-4145864647864038640L));
                        startActivityForResult(intent, 1600000);
                    }
                } else {
                    Intent intent = new Intent(StringDecoder.decode(-4145864750943253744L));
                    intent.putExtra(StringDecoder.decode(-4145864944216782064L), getPackageName());
                    startActivityForResult(intent, 1600000);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        AppUtils.unregisterReceiverSafely(receiver, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The IntentFilter action is this class's fully qualified name, so only broadcasts with
        // that action reach the receiver.
        AppUtils.registerReceiver(receiver, new IntentFilter(MainActivity.class.getName()), this);
        ContactProvider.getInstance().refresh();

        AppSettings.setForeground(false);
        // newBadge is null when onCreate returned before initViews. The badge is tinted with the
        // accent colour each time it is shown.
        if ((PopupController.isOverlayEnabled()) && newBadge != null) {
            newBadge.getBackground().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
            newBadge.setVisibility(View.VISIBLE);
        }

        if (reloadOnResume) {
            // Create the adapter if missing, otherwise refresh its data
            if (recentsList == null) {
                reloadRecents();
            } else {
                // Re-queries into the existing adapter rather than rebuilding it, then scrolls so
                // the adapter's expanded row stays in view.
                Collection items = ContactProvider.getInstance().query(recentsFilter);
                recentsList.setItems(items);
                recentsRecycler.getLayoutManager().scrollToPosition(recentsList.getExpandedPosition());
            }
            // Cleared after use so the refresh happens once per request.
            reloadOnResume = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The pages are the tab views already in the layout: instantiateItem returns them without
     * adding them and isViewFromObject compares identity. With three pages and an offscreen limit
     * of 7, every page stays within the limit, so paging never destroys one.
     */
    private void setupTabs() {
        final Map tabIcons = new HashMap<>();
        tabIcons.put(recentsTab, Drawables.ic_tab_recents);
        tabIcons.put(favoritesTab, Drawables.ic_tab_favorites);
        tabIcons.put(groupsTab, Drawables.ic_tab_groups);
        tabs.add(recentsTab);
        tabs.add(favoritesTab);
        tabs.add(groupsTab);
        viewPager.setOffscreenPageLimit(7);
        pagerAdapter = new TabPagerAdapter() {
            @Override
            public int getPageIconResId(int position) {
                // Maps position to its tab view, then to its drawable id. The tab strip reads the
                // icon from here.
                return (Integer) tabIcons.get(tabs.get(position));
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning each tab's current index makes notifyDataSetChanged in resetTabs keep
                // the pages in place. A page object no longer in tabs gets POSITION_NONE.
                if (tabs.contains(object)) {
                    return tabs.indexOf(object);
                }
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return tabs.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(ContextCompat.getColor(this, android.R.color.transparent));
        // 16 dp is converted to pixels because setTextSize on the strip takes a pixel value.
        tabStrip.setTextSize((int) AppUtils.dpToPx(16.0f, this));
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tabStrip.setIndicatorColor(AppSettings.getColorTheme().getColor());
        // Only the DARK mode sets the text and underline colours. Other modes keep the strip's
        // defaults.
        if (ThemeMode.DARK.equals(AppSettings.getThemeMode())) {
            tabStrip.setTextColor(ContextCompat.getColor(this, ColorRes.text_default));
            tabStrip.setUnderlineColor(ContextCompat.getColor(this, ColorRes.tab_underline));
        }
        tabStrip.setIndicatorHeight((int) AppUtils.dpToPx(5.0f, this));
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setTabBackground(Drawables.tab_background);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any page change first ends selection mode everywhere, so the selection bar never
                // shows actions meant for another page.
                if (recentsList != null && recentsList.isSelectionMode()) {
                    recentsList.clearSelection();
                }
                if (favoritesList != null && favoritesList.isSelectionMode()) {
                    favoritesList.clearSelection();
                }
                if (groupsList != null && groupsList.isSelectionMode()) {
                    groupsList.clearSelection();
                }
                // Leaving a page during search drops the filter, and all flags go false so every
                // list is rebuilt unfiltered the next time its page is selected.
                if (searching) {
                    clearSearch();
                    recentsLoaded = false;
                    favoritesLoaded = false;
                    groupsLoaded = false;
                }
                // Load each tab's list the first time it is shown
                if (tabs.get(position) == recentsTab) {
                    if (!recentsLoaded) {
                        reloadRecents();
                        recentsLoaded = true;
                    }
                } else if (tabs.get(position) == favoritesTab) {
                    if (!favoritesLoaded) {
                        reloadFavorites();
                        favoritesLoaded = true;
                    }
                } else if (tabs.get(position) == groupsTab && !groupsLoaded) {
                    reloadGroups();
                    groupsLoaded = true;
                }
            }
        });
    }

    /**
     * Only the four popup actions are turned into menu items; DELETE and ADD become separate
     * buttons in showSelectionActions. LinkedHashMap keeps the order SMS, block, unblock, info.
     */
    private void setupActionPopup(Collection actions) {
        LinkedHashMap items = new LinkedHashMap<>();
        if (actions.contains(SelectionEvent.SEND_SMS)) {
            items.put(getString(StringRes.send_sms), getResources().getDrawable(Drawables.ic_send_sms));
        }
        if (actions.contains(SelectionEvent.BLOCK)) {
            items.put(getString(StringRes.block), getResources().getDrawable(Drawables.ic_block));
        }
        if (actions.contains(SelectionEvent.UNBLOCK)) {
            items.put(getString(StringRes.unblock), getResources().getDrawable(Drawables.ic_unblock));
        }
        if (actions.contains(SelectionEvent.INFO)) {
            items.put(getString(StringRes.info), getResources().getDrawable(Drawables.ic_info));
        }
        ValueCallback listener = new ValueCallback() {
            @Override
            public void onValue(Object value) {
                onItemSelected((String) value);
            }

            // The chosen title is matched back against the same string resources, so each action
            // needs a distinct localized title.
            public void onItemSelected(String title) {
                if (title.equals(getString(StringRes.send_sms))) {
                    sendSmsOnCurrentTab();
                    return;
                }
                if (title.equals(getString(StringRes.block))) {
                    blockOnCurrentTab();
                    return;
                }
                if (title.equals(getString(StringRes.unblock))) {
                    unblockOnCurrentTab();
                    return;
                }
                if (title.equals(getString(StringRes.info))) {
                    showInfoOnCurrentTab();
                }
            }
        };
        actionPopup = new PopupMenuHelper(actionBar, items, listener);
        // With no popup actions, the bar that showSelectionActions just made visible is hidden
        // again.
        if (items.size() == 0) {
            actionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stored notification ids are kept as strings and parsed to ints. A non-numeric entry throws
     * NumberFormatException before the preference is removed. Fixed id 345767 is cancelled every
     * time.
     */
    private void cancelNotifications() {
        for (String id : prefs.getStringSet(StringDecoder.decode(-4145847433635116272L), new HashSet<>())) {
            notificationManager.cancel(Integer.valueOf(id).intValue());
        }
        prefs.edit().remove(StringDecoder.decode(-4145847463699887344L)).apply();
        notificationManager.cancel(345767);
    }

    /**
     * At most once per day: it returns when the stored check time is less than
     * DateUtils.DAY_IN_MILLIS ago. A missing timestamp reads as 0, so the first call always
     * proceeds.
     */
    private void checkRemoteConfig() {
        long lastCheck = prefs.getLong(StringDecoder.decode(-4145847313376031984L), 0L);
        if (System.currentTimeMillis() - lastCheck < DateUtils.DAY_IN_MILLIS) {
            return;
        }
        AppHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = String.format(StringDecoder.decode(-4145865326468871408L), StringDecoder.decode(-4145865412368217328L));
                    JSONObject request = new JSONObject();
                    request.put(StringDecoder.decode(-4145865515447432432L), getPackageName());
                    // Posts a JSON object holding the package name and gets back a delimited
                    // string. It must split into at least eight fields, otherwise indexing throws
                    // and the catch below swallows it.
                    String response = AppUtils.postJson(request, url);
                    // The check time is saved before parsing, so a malformed response still counts
                    // as today's check and is not retried until a day later.
                    prefs.edit().putLong(StringDecoder.decode(-4145865566987039984L), new Date().getTime()).apply();
                    String[] parts = response.split(StringDecoder.decode(-4145865588461876464L));
                    // Field 0 is a version code and field 1 sets useStoreLink. Fields 2–5 are
                    // stored as booleans, field 6 as a long, and field 7 as a long only when
                    // numeric; otherwise its preference is removed.
                    String latestVersion = parts[0].trim();
                    useStoreLink = Boolean.parseBoolean(parts[1].trim());
                    prefs.edit().putBoolean(StringDecoder.decode(-4145865597051811056L), Boolean.parseBoolean(parts[2].trim())).apply();
                    prefs.edit().putBoolean(StringDecoder.decode(-4145865614231680240L), Boolean.parseBoolean(parts[3].trim())).apply();
                    prefs.edit().putBoolean(StringDecoder.decode(-4145865635706516720L), Boolean.parseBoolean(parts[4].trim())).apply();
                    prefs.edit().putBoolean(StringDecoder.decode(-4145865661476320496L), Boolean.parseBoolean(parts[5].trim())).apply();
                    prefs.edit().putLong(StringDecoder.decode(-4145865682951156976L), Long.parseLong(parts[6].trim())).apply();
                    String lastValue = parts[7].trim();
                    if (AppUtils.isNumber(lastValue)) {
                        prefs.edit().putLong(StringDecoder.decode(-4145865717310895344L), Long.parseLong(lastValue)).apply();
                    } else {
                        prefs.edit().remove(StringDecoder.decode(-4145865764555535600L)).apply();
                    }
                    // A newer version code arms the prompt shown on back press
                    if (latestVersion != null && !latestVersion.trim().isEmpty()) {
                        // For example, a response version 105 against an installed versionCode
                        // 100, with the stored prompt time more than DateUtils.WEEK_IN_MILLIS ago,
                        // sets ratePromptDue.
                        int latestCode = Integer.parseInt(latestVersion);
                        if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < latestCode
                                && System.currentTimeMillis() - prefs.getLong(StringDecoder.decode(-4145865811800175856L), 0L) > DateUtils.WEEK_IN_MILLIS) {
                            ratePromptDue = true;
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, from network, parsing or missing fields, is logged only in
                    // debug builds and otherwise ignored.
                    if (AppSettings.isDebug()) {
                        BaseActivity.logger.warn(StringDecoder.decode(-4145865846159914224L), e);
                    }
                }
            }
        });
    }

    /**
     * Runs off the main thread. A sync starts only when a first-launch time exists, at least
     * FIRST_SYNC_DAYS days have passed since it, the last sync is at least SYNC_INTERVAL_DAYS old,
     * and the device is online.
     */
    public void maybeSyncContacts() {
        AppHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Days are converted to milliseconds; for example, 3 days gives 3 * 86400 * 1000 =
                // 259,200,000 ms.
                if (AppSettings.getFirstLaunchTime() != 0L && System.currentTimeMillis() - AppSettings.getFirstLaunchTime() >= TimingConfig.FIRST_SYNC_DAYS * 86400 * 1000L) {
                    long lastSync = prefs.getLong(StringDecoder.decode(-4145847059972961520L), 0L);
                    if (System.currentTimeMillis() - lastSync >= TimingConfig.SYNC_INTERVAL_DAYS * 86400 * 1000L && AppUtils.isOnline()) {
                        Map records = new HashMap<>();
                        // Local records are indexed by key, and when two records share a key the
                        // later one wins. The sync updates those records instead of inserting
                        // duplicates.
                        for (ContactRecord record : (Collection<ContactRecord>) ResetHelper.getInstance().query(new AllContactsQuery())) {
                            records.put(record.key, record);
                        }
                        startContactSync(records, new ArrayList<>());
                        return;
                    }
                }
            }
        });
    }

    private void startContactSync(Map localContacts, Collection fetchedKeys) {
        // Each new sync round starts at attempt 0.
        syncContactsAttempt(localContacts, fetchedKeys, 0);
    }

    // Fetches profiles one by one; a failed fetch is retried up to 9 times
    private void syncContactsAttempt(Map localContacts, Collection fetchedKeys, int attempt) {
        // Stops when a stored fetch time is positive and less than 1,209,600,000 ms old, which is
        // 14 × 86,400,000 ms, i.e. 14 days.
        long lastFetch = prefs.getLong(StringDecoder.decode(-4145847334850868464L), 0);
        if (lastFetch > 0 && System.currentTimeMillis() - lastFetch < 1209600000L)
            return;
        AppHelper.fetchProfiles(new ResponseCallback() {
            @Override
            public void onResult(Object result) {

                ProfileInfo profile = (ProfileInfo) result;
                // Every result, whatever it holds, increments a counter in AppHelper's
                // preferences.
                int count = AppHelper.getPreferences().getInt(StringDecoder.decode(-4145862955646924016L), 0);
                count++;
                AppHelper.getPreferences().edit().putInt(StringDecoder.decode(-4145862977121760496L), count).apply();

                if (profile.packageName.contains(StringDecoder.decode(-4145862998596596976L))) {
                    String key = AppUtils.extractPackageName(profile.packageName);
                    // A profile for this app's own package restarts the round at attempt 0. A key
                    // already fetched in this round ends the sync, recording the time and removing
                    // a preference.
                    if (getPackageName().equals(key)) {
                        startContactSync(localContacts, fetchedKeys);
                        return;
                    } else if (fetchedKeys.contains(key)) {
                        prefs.edit().putLong(StringDecoder.decode(-4145863024366400752L), System.currentTimeMillis()).apply();
                        prefs.edit().remove(StringDecoder.decode(-4145863054431171824L)).apply();
                        return;
                    }
                    ContactRecord record = null;
                    // The local record for the key is reused when it exists, so its id decides
                    // below between update and insert.
                    if (localContacts.containsKey(key)) {
                        record = (ContactRecord) localContacts.get(key);
                    } else {
                        record = new ContactRecord();
                    }
                    record.title = profile.title;
                    record.summary = profile.summary;
                    record.packageName = profile.packageName;
                    record.key = key;
                    try {
                        // The icon download comes first. If it throws, the banner and logo are not
                        // tried, but the record is still saved with its text fields.
                        InputStream iconStream = (InputStream) new URL(profile.iconUrl).getContent();
                        record.icon = AppUtils.readBitmap(iconStream);
                        AppUtils.closeStream(iconStream);
                        // The banner and logo are optional and are skipped when their URL is null
                        // or equals a StringDecoder sentinel.
                        if (profile.bannerUrl != null && !profile.bannerUrl.equals(StringDecoder.decode(-4145863088790910192L))) {
                            InputStream stream = (InputStream) new URL(profile.bannerUrl).getContent();
                            record.banner = AppUtils.readBitmap(stream);
                            AppUtils.closeStream(stream);
                        }
                        if (profile.logoUrl != null && !profile.logoUrl.equals(StringDecoder.decode(-4145863110265746672L))) {
                            InputStream stream = (InputStream) new URL(profile.logoUrl).getContent();
                            record.logo = AppUtils.readBitmap(stream);
                            AppUtils.closeStream(stream);
                        }
                    } catch (Exception e) {
                        BaseActivity.logger.error(StringDecoder.decode(-4145863131740583152L), e);
                    }
                    if (record.id == null) {
                        ResetHelper.getInstance().insert(record);
                    } else {
                        ResetHelper.getInstance().update(record);
                    }
                    fetchedKeys.add(key);
                }
                // Each handled profile fetches the next one with the same attempt count. A profile
                // without the marker just triggers another fetch.
                syncContactsAttempt(localContacts, fetchedKeys, attempt);
            }

        }, new Runnable() {
            @Override
            public void run() {
                // Failures move to the next attempt and stop once it would exceed 9. A failure at
                // attempt 9 gives 10 and ends the chain, so attempts run from 0 to 9.
                int nextAttempt = attempt + 1;
                if (nextAttempt > 9) return;
                syncContactsAttempt(localContacts, fetchedKeys, nextAttempt);
            }
        });
    }

    private void sendSmsOnCurrentTab() {
        // Same current-page dispatch as the other action methods. The recents adapter names its
        // SMS method differently from the contact adapters.
        int current = viewPager.getCurrentItem();
        if (tabs.get(current) == recentsTab) {
            recentsList.sendSmsToSelected();
        }
        if (tabs.get(current) == favoritesTab) {
            favoritesList.sendSelectedSms();
        }
        if (tabs.get(current) == groupsTab) {
            groupsList.sendSelectedSms();
        }
    }

    private void showInfoOnCurrentTab() {
        int current = viewPager.getCurrentItem();
        if (tabs.get(current) == recentsTab) {
            // Recents show a number dialog while the contact adapters show info for the selected
            // entry.
            recentsList.showNumberDialog();
        }
        if (tabs.get(current) == favoritesTab) {
            favoritesList.showSelectedInfo();
        }
        if (tabs.get(current) == groupsTab) {
            groupsList.showSelectedInfo();
        }
    }

    private void unblockOnCurrentTab() {
        int current = viewPager.getCurrentItem();
        if (tabs.get(current) == recentsTab) {
            recentsList.unblockSelected();
        }
        if (tabs.get(current) == favoritesTab) {
            favoritesList.unblockSelected();
        }
        if (tabs.get(current) == groupsTab) {
            groupsList.unblockSelected();
        }
    }

    // Pick a contact; the result is handled in onActivityResult
    private void openContactPicker() {
        Intent contactPicker = new Intent(this, ChooseContactActivity.class);
        // The picker's result, under 311110000, must carry the entry id extra that
        // onActivityResult reads.
        startActivityForResult(contactPicker, 311110000);
    }

    private void blockOnCurrentTab() {
        int current = viewPager.getCurrentItem();
        if (tabs.get(current) == recentsTab) {
            recentsList.blockSelected();
        }
        if (tabs.get(current) == favoritesTab) {
            favoritesList.blockSelected();
        }
        if (tabs.get(current) == groupsTab) {
            groupsList.blockSelected();
        }
    }


    /**
     * Undoes showBottomBar and also hides the add, delete and action buttons that
     * showSelectionActions shows. The header then returns to the input field when searching, or to
     * the collapsed bar otherwise.
     */
    public void hideBottomBar() {
        overlay.setVisibility(View.GONE);
        selectedCountText.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        actionBar.setVisibility(View.GONE);
        hintLabel.setVisibility(View.GONE);
        if (searching) {
            showSearchInput();
        } else {
            showSearchBar();
        }
    }

    public void reloadRecents() {
        // Always builds a new adapter, so selection and the expanded row are lost. It needs
        // tabEnabled filled, because unboxing a null entry throws NullPointerException.
        recentsList = new CallLogAdapter(new ArrayList<>(), (Boolean) tabEnabled.get(recentsTab), this);
        recentsRecycler.setAdapter(recentsList);
        Collection items = ContactProvider.getInstance().query(recentsFilter);
        recentsList.setItems(items);
    }

    public void reloadGroups() {
        // Unlike recents, the items are queried first and handed to the constructor.
        Collection items = EntryStore.getInstance().query(groupsFilter);
        groupsList = new ContactAdapter(items, (Boolean) tabEnabled.get(groupsTab), this);
        groupsRecycler.setAdapter(groupsList);
    }

    public void reloadFavorites() {
        Collection items = EntryStore.getInstance().query(favoritesFilter);
        favoritesList = new ContactAdapter(items, (Boolean) tabEnabled.get(favoritesTab), this);
        favoritesRecycler.setAdapter(favoritesList);
    }

    private void clearSearch() {
        searching = false;
        showSearchBar();
        hideSearchInput();

        // setText fires the search watcher, which re-queries the current page with the new text
        // before the filters are cleared below.
        searchInput.setText(StringDecoder.decode(-4145847429340148976L));
        if (recentsList != null) {
            recentsList.setFiltering(false);
            recentsList.setExpandedPosition(-1);
        }
        if (favoritesList != null) {
            favoritesList.setFiltering(false);
            favoritesList.setExpandedPosition(-1);
        }
        if (groupsList != null) {
            groupsList.setFiltering(false);
            groupsList.setExpandedPosition(-1);
        }

        // null queries make every later reload unfiltered.
        recentsFilter.query = null; // clear filters
        favoritesFilter.query = null;
        groupsFilter.query = null;

    }

    private void showSearchBar() {
        searchBar.setVisibility(View.VISIBLE);
        searchHint.setVisibility(View.VISIBLE);
        searchOpenButton.setVisibility(View.VISIBLE);
    }

    private void hideSearchBar() {
        searchBar.setVisibility(View.GONE);
        searchHint.setVisibility(View.GONE);
        searchOpenButton.setVisibility(View.GONE);
    }

    private void showSearchInput() {
        searchClearButton.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.VISIBLE);
        // After focus, the delayed synthetic down and up touch at (0,0) opens the soft keyboard,
        // and the cursor is then moved to the end of the text.
        searchInput.requestFocus();
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
                searchInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
                searchInput.setSelection(searchInput.getText().toString().length());
            }
        }, 360);
    }

    /**
     * The soft keyboard is hidden through InputMethodManager, fetched by a service name from
     * StringDecoder.
     */
    private void hideSearchInput() {
        searchClearButton.setVisibility(View.GONE);
        searchInput.setVisibility(View.GONE);
        ((InputMethodManager) getSystemService(StringDecoder.decode(-4145847373505574128L))).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Hides whichever header is showing and reveals the overlay, count and hint. The action
     * buttons are shown by showSelectionActions.
     */
    public void showBottomBar() {
        if (searching) {
            hideSearchInput();
        } else {
            hideSearchBar();
        }
        overlay.setVisibility(View.VISIBLE);
        selectedCountText.setVisibility(View.VISIBLE);
        hintLabel.setVisibility(View.VISIBLE);
    }

    /**
     * For example, a screen of 1080 px, margins of 16 px (32 in total), a text width of 200 px and
     * items of 140 px give (1080 − 32 − 200) / 140 = 6.05, truncated to 6 columns. The text width
     * is 0 if the label has not been laid out yet.
     */
    private void computeColumnCount() {
        float screenWidth = AppUtils.getDisplayMetrics().widthPixels;
        float sidePadding = getResources().getDimension(DimenRes.bottom_bar_margin) * 2;
        float textWidth = selectedCountText.getWidth();
        float buttonWidth = getResources().getDimension(DimenRes.bottom_bar_item_width);
        columnCount = (int) ((screenWidth - sidePadding - textWidth) / buttonWidth);
    }

    public void showSelectionActions(Collection selectionEvents) {
        if (columnCount == null) computeColumnCount();
        // The +1 reserves a column for the action bar. For example, with 4 columns and 5 events,
        // DELETE is dropped (6 > 4), then ADD (5 > 4). Removal acts on the caller's collection
        // itself.
        if (selectionEvents.size() + 1 > columnCount) {
            selectionEvents.remove(SelectionEvent.DELETE);
        }
        if (selectionEvents.size() + 1 > columnCount) {
            selectionEvents.remove(SelectionEvent.ADD);
        }
        actionBar.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        // DELETE and ADD get their own buttons; setupActionPopup skips those two, so the remaining
        // events become popup items.
        for (SelectionEvent event :
                (Collection<SelectionEvent>) selectionEvents) {
            if (event == SelectionEvent.DELETE) deleteButton.setVisibility(View.VISIBLE);
            else if (event == SelectionEvent.ADD) addButton.setVisibility(View.VISIBLE);
        }
        setupActionPopup(selectionEvents);
    }

    public void setCountLabel(int count) {
        // The label is the count followed by a StringDecoder suffix.
        selectedCountText.setText(count + StringDecoder.decode(-4145847369210606832L));
    }

    public void resetTabs() {
        recentsLoaded = false;
        favoritesLoaded = false;
        groupsLoaded = false;
        // notifyDataSetChanged re-asks getItemPosition for each page, and setViewPager makes the
        // tab strip rebuild its tabs.
        pagerAdapter.notifyDataSetChanged();
        tabStrip.setViewPager(viewPager);
    }

    // Check readiness off the main thread, then reload recents on the UI thread
    public void refreshRecentsAsync() {
        AppHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // When AppHelper is not ready, nothing is scheduled and recents are not reloaded
                // by this call.
                if (AppHelper.isReady()) {
                    // View.post runs the reload on the UI thread, which the adapter swap requires.
                    overlay.post(new Runnable() {
                        @Override
                        public void run() {
                            reloadRecents();
                        }
                    });
                }
            }
        });
    }

    public void refreshTheme() {
        // currentTheme is updated together with the style, so the LIGHT and DARK checks below see
        // the new mode.
        setTheme((currentTheme = AppSettings.getThemeMode()).getStyleRes());
        applyTheme();
        ((GradientDrawable) ((RelativeLayout) findViewById(IdRes.header_background)).getBackground()).setColor(AppSettings.getColorTheme().getColor());
        if (ThemeMode.LIGHT.equals(currentTheme)) {
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.background_light));
        } else if (ThemeMode.DARK.equals(currentTheme)) {
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.background_dark));
        }
        // Only recents gets a new divider and a rebuilt adapter, and only the dialpad button is
        // tinted again.
        tabStrip.setIndicatorColor(AppSettings.getColorTheme().getColor());
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(AppHelper.getDividerDrawable());
        // It takes the place of the divider that onCreate added.
        recentsRecycler.removeItemDecorationAt(0);
        recentsRecycler.addItemDecoration(divider);
        reloadRecents();
        AppHelper.applyTint(dialpadButton);
    }
}

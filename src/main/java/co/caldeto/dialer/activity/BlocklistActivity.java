/*
 * Shows blocked entries on two pages of a ViewPager: the first page lists RecordStore results for
 * a blocked-only ContactQuery, and the second lists Sweeper results for a blocked-only,
 * newest-first CallLogQuery. Each page is built lazily the first time it is selected, tracked by
 * firstTabLoaded and secondTabLoaded, and can be rebuilt after searches or returning screens.
 * Search mode swaps the top bar for a text field and writes the trimmed text into both query
 * objects, re-querying only the visible page. The public methods updateButtons, setCountText,
 * showNormalMode and hideAllViews drive the selection toolbar, and the adapters are given this
 * activity when built. A broadcast receiver, active only between onResume and onPause, refreshes
 * the second page.
 */
package co.caldeto.dialer.activity;

import util.AppHelper;
import util.AppUtils;

import res.ColorRes;
import res.DimenRes;
import res.Drawables;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.blocklist.adapter.BlocklistAdapter;
import adapter.CallLogAdapter;
import query.CallLogQuery;
import query.ContactQuery;
import settings.AppSettings;
import app.store.RecordStore;
import app.store.Sweeper;
import strings.StringDecoder;
import task.Task;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dialog.LockMethodDialog;

import model.SelectionEvent;
import model.ListMode;
import model.ThemeMode;

public class BlocklistActivity extends BaseActivity {

    /**
     * Screens opened from the first tab button's menu are started with this code, so a RESULT_OK
     * return reloads the first list in onActivityResult.
     */
    private static final int REQUEST_CODE_FIRST_LIST = 454577456;
    private static final int REQUEST_CODE_SECOND_LIST = 34467566;
    /**
     * Cancelled whenever the second page is selected, or when the broadcast refreshes it while it
     * is the current page.
     */
    private static final int NOTIFICATION_ID = 3456346;

    /**
     * Static, and assigned in onCreate from the color theme before setupPager reads it for the tab
     * indicator.
     */
    static int indicatorColor;

    View titleView;
    View backButton;
    TextView titleText;
    View searchButton;
    EditText searchField;
    View closeSearchButton;
    View headerView;
    TextView countText;

    View addButton;
    View deleteButton;
    View moveButton;
    View blockAllButton;
    private boolean searching;

    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    RelativeLayout firstTab;
    RecyclerView firstList;
    RelativeLayout secondEmptyContainer;
    RelativeLayout secondTab;
    RecyclerView secondList;
    View firstTabButton;
    View secondTabButton;
    PagerAdapter pagerAdapter;

    /**
     * Keyed by tab layout; each value is passed as the Boolean argument when that page's adapter
     * is built. onCreate stores the initialized flag for both tabs before the first adapter is
     * created.
     */
    Map tabStates;

    ImageView firstTabIcon;
    ImageView secondTabIcon;

    CallLogAdapter firstAdapter;
    TextView firstEmptyView;
    TextView secondEmptyView;
    /**
     * A page is rebuilt on selection only while its flag is false; ending a search on page change
     * clears both flags so each page re-queries without the filter.
     */
    boolean firstTabLoaded;
    boolean secondTabLoaded;

    BlocklistAdapter secondAdapter;

    boolean initialized = false;
    Handler handler;

    SharedPreferences defaultPreferences;
    NotificationManager notificationManager;
    List menuItems;

    /**
     * Null until the first updateButtons call, which computes it once; later calls reuse that
     * value.
     */
    Integer maxItems;

    /**
     * Search writes its text into firstFilter.keyword and secondFilter.searchText, and closeSearch
     * sets both back to null.
     */
    ContactQuery firstFilter;
    CallLogQuery secondFilter;

    BroadcastReceiver changeReceiver;

    /**
     * Page order for the pager: every position the adapter and listeners receive is an index into
     * this list.
     */
    List tabs = new ArrayList<>();

    /**
     * Builds the page titles and a pager adapter over the existing tab layouts, styles the tab
     * strip, and installs the page-change listener that handles lazy loading.
     */
    private void setupPager() {
        final Map labels = new HashMap();
        labels.put(firstTab, getString(StringRes.first_tab_title));
        labels.put(secondTab, getString(StringRes.second_tab_title));
        tabs.add(firstTab);
        tabs.add(secondTab);

        // The limit is larger than the two pages, so the pager keeps both page views attached
        // instead of destroying the one that scrolls off.
        viewPager.setOffscreenPageLimit(7);
        pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the tab layout found in initViews; no view is inflated, and the same
                // object is the page key checked by isViewFromObject.
                return tabs.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                container.removeView((View) view);
            }

            @Override
            public int getItemPosition(Object object) {
                // A view that is no longer in tabs reports POSITION_NONE, so the pager drops it on
                // the next data-set change; otherwise its current index is reported.
                if (tabs.contains(object)) {
                    return tabs.indexOf(object);
                } else {
                    return POSITION_NONE;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are looked up by tab view, so they stay correct if tabs is reordered.
                return (CharSequence) labels.get(tabs.get(position));
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(ContextCompat.getColor(this, android.R.color.transparent));
        tabStrip.setTextSize((int) AppUtils.dpToPx(16, BlocklistActivity.this));
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tabStrip.setIndicatorColor(indicatorColor);
        tabStrip.setIndicatorHeight((int) AppUtils.dpToPx(5, BlocklistActivity.this));
        // Dark theme colors are set first so that a tab text color from AppHelper, applied next,
        // overrides the text color.
        if (ThemeMode.DARK.equals(AppSettings.getThemeMode())) {
            tabStrip.setTextColor(ContextCompat.getColor(this, ColorRes.tab_text_color));
            tabStrip.setUnderlineColor(ContextCompat.getColor(this, ColorRes.tab_underline_color));
        }
        if (AppHelper.getTabTextColor() != null) {
            tabStrip.setTextColor(AppHelper.getTabTextColor());
        }
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setTabBackground(Drawables.tab_background);
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any open selection on either page is cleared before the new page is shown, so
                // toolbar state never carries over between pages.
                if (firstAdapter != null && firstAdapter.isSelectionMode()) {
                    firstAdapter.clearSelection();
                }
                if (secondAdapter != null && secondAdapter.isSelectionMode()) {
                    secondAdapter.clearSelection();
                }
                if (searching) {
                    closeSearch();
                    // While searching, each page may hold filtered rows. After closeSearch nulls
                    // the filters, clearing both flags makes the page selected now reload below
                    // and the other page reload when it is next selected.
                    firstTabLoaded = secondTabLoaded = false;
                }
                if (tabs.get(position) == firstTab) {
                    if (!firstTabLoaded) {
                        showFirstTab();
                        firstTabLoaded = true;
                    }
                } else if (tabs.get(position) == secondTab) {
                    if (!secondTabLoaded) {
                        showSecondTab();
                        secondTabLoaded = true;
                    }
                    // Selecting the second page dismisses the notification whether or not that
                    // page needed loading.
                    notificationManager.cancel(NOTIFICATION_ID);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reloads whichever page is current, ignoring the loaded flags, so its rows reflect the
     * filters as they are now; used after the close-search button.
     */
    private void restoreCurrentTab() {
        int tabIndex = viewPager.getCurrentItem();
        if (tabs.get(tabIndex) == firstTab) {
            showFirstTab();
            firstTabLoaded = true;
        } else if (tabs.get(tabIndex) == secondTab) {
            showSecondTab();
            secondTabLoaded = true;
        }
    }

    private void showTopBar() {
        titleView.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the close button and the field and focuses it; the delayed runnable below then re-taps
     * the field.
     */
    private void showSearchField() {
        closeSearchButton.setVisibility(View.VISIBLE);
        searchField.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        // Sends a synthetic tap to the field, then moves the cursor to the end of the text
        searchField.postDelayed(new Runnable() {
            public void run() {
                searchField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                searchField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                // Puts the cursor after the last character, e.g. index 3 for "abc".
                searchField.setSelection(searchField.getText().toString().length());
            }
        }, 360);
    }

    // Number of action buttons that fit beside the count text
    private void computeMaxItems() {
        DisplayMetrics dm = AppUtils.getDisplayMetrics();
        float padding = getResources().getDimension(DimenRes.toolbar_padding);
        int width = dm.widthPixels;
        // Example: a 1080 px screen with 16 px padding on each side and a 200 px count text leaves
        // 1080 - 32 - 200 = 848 px; with 144 px items, 848 / 144 = 5.88, cast down to 5.
        float availableWidth = width - (padding * 2) - countText.getWidth();
        float itemWidth = getResources().getDimension(DimenRes.toolbar_item_width);
        maxItems = (int) (availableWidth / itemWidth);
    }

    /**
     * Leaves search mode and restores the top bar, but does not reload either list; callers follow
     * it with restoreCurrentTab or a page change that rebuilds the page.
     */
    private void closeSearch() {
        searching = false;
        showTopBar();
        hideSearchField();
        // Setting the text fires the search field's TextWatcher, which copies the text into both
        // filters and switches the first adapter into search mode. The steps after this line
        // therefore reset the filters and the adapters' search flags afterwards.
        searchField.setText(StringDecoder.decode(-4145866168282461424L));
        firstFilter.keyword = null;
        secondFilter.searchText = null;
        if (firstAdapter != null) {
            firstAdapter.setSearchMode(false);
        }
        if (secondAdapter != null) {
            secondAdapter.setFiltering(false);
        }
    }

    private void hideTopBar() {
        titleView.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
    }

    /**
     * Besides hiding the field and close button, hides the soft keyboard using the field's window
     * token.
     */
    private void hideSearchField() {
        closeSearchButton.setVisibility(View.GONE);
        searchField.setVisibility(View.GONE);
        ((InputMethodManager) getSystemService(StringDecoder.decode(-4145866112447886576L))).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Each call builds a fresh adapter with an empty list, then refreshFirstList fills it from
     * RecordStore.
     */
    private void showFirstTab() {
        firstAdapter = new CallLogAdapter(new ArrayList(), (Boolean) tabStates.get(firstTab), BlocklistActivity.this);
        firstList.setAdapter(firstAdapter);
        refreshFirstList();
    }

    /**
     * refreshSecondList builds the second page's adapter itself, so nothing else is needed here.
     */
    private void showSecondTab() {
        refreshSecondList();
    }

    @Override
    void initViews() {
        headerView = findViewById(IdRes.header_view);
        titleView = findViewById(IdRes.title_view);
        titleText = findViewById(IdRes.title_text);
        searchButton = findViewById(IdRes.search_button);
        searchField = findViewById(IdRes.search_field);
        closeSearchButton = findViewById(IdRes.close_search_button);
        countText = findViewById(IdRes.count_text);
        addButton = findViewById(IdRes.add_button);
        deleteButton = findViewById(IdRes.delete_button);
        moveButton = findViewById(IdRes.move_button);
        blockAllButton = findViewById(IdRes.block_all_button);
        backButton = findViewById(IdRes.back_button);

        tabStrip = findViewById(IdRes.tab_strip);
        viewPager = findViewById(IdRes.view_pager);

        firstTab = findViewById(IdRes.first_tab);
        firstList = findViewById(IdRes.first_list);
        firstTabButton = findViewById(IdRes.first_tab_button);
        firstTabIcon = (ImageView) ((ViewGroup) firstTabButton).getChildAt(0);

        secondEmptyContainer = findViewById(IdRes.second_empty_container);
        secondTab = findViewById(IdRes.second_tab);
        secondList = findViewById(IdRes.second_list);
        secondTabButton = findViewById(IdRes.second_tab_button);
        secondTabIcon = (ImageView) ((ViewGroup) secondTabButton).getChildAt(0);

        adContainer = findViewById(IdRes.ad_container);
    }

    /**
     * Changes the caller's collection. With maxItems 3 and events ADD, DELETE, MOVE and BLOCK_ALL:
     * 4 + 1 > 3 removes DELETE, then 3 + 1 > 3 removes MOVE, leaving ADD and BLOCK_ALL. The + 1
     * keeps one slot spare. Only DELETE and MOVE are ever dropped.
     */
    public void updateButtons(Collection selectionEvents) {
        if (maxItems == null) {
            computeMaxItems();
        }
        if (selectionEvents.size() + 1 > maxItems) {
            selectionEvents.remove(SelectionEvent.DELETE);
        }
        if (selectionEvents.size() + 1 > maxItems) {
            selectionEvents.remove(SelectionEvent.MOVE);
        }

        // Every action button is hidden first, so after the loop exactly the buttons for the
        // remaining events are visible.
        blockAllButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        Iterator iterator = selectionEvents.iterator();
        while (iterator.hasNext()) {
            SelectionEvent event = (SelectionEvent) iterator.next();
            if (event == SelectionEvent.BLOCK_ALL) {
                blockAllButton.setVisibility(View.VISIBLE);
            } else if (event == SelectionEvent.MOVE) {
                moveButton.setVisibility(View.VISIBLE);
            } else if (event == SelectionEvent.DELETE) {
                deleteButton.setVisibility(View.VISIBLE);
            } else if (event == SelectionEvent.ADD) {
                addButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCountText(int count) {
        // The count is concatenated with a suffix returned by StringDecoder before it is shown.
        countText.setText(count + StringDecoder.decode(-4145866172577428720L));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FIRST_LIST && resultCode == RESULT_OK) {
            refreshFirstList();
        }
        if (requestCode == REQUEST_CODE_SECOND_LIST && resultCode == RESULT_OK) {
            refreshSecondList();
        }
    }

    @Override
    public void onBackPressed() {
        if (firstAdapter != null && firstAdapter.isSelectionMode()) {
            firstAdapter.clearSelection();
        } else if (secondAdapter != null && secondAdapter.isSelectionMode()) {
            secondAdapter.clearSelection();
        } else if (searching) {
            closeSearch();
        } else {
            closeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_blocklist);

        initViews();
        initCommonViews();
        // initialized is true from here on and is the value stored for both tabs in tabStates
        // below.
        initialized = true;
        tabStates = new HashMap();

        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The service name comes from StringDecoder, and the result is cast to
        // NotificationManager.
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(-4145865850454881520L));

        firstFilter = new ContactQuery();
        // Both pages start restricted to blocked entries; the second is also ordered newest first.
        firstFilter.blockedOnly = true;
        secondFilter = new CallLogQuery();
        secondFilter.blockedOnly = true;
        secondFilter.newestFirst = true;

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BlocklistActivity.this);
        firstList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(BlocklistActivity.this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(AppHelper.getDividerDrawable());
        firstList.addItemDecoration(dividerItemDecoration);
        firstList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (firstAdapter != null) {
                    // Forwards scroll state changes to the first page's adapter once it exists.
                    firstAdapter.setScrollState(newState);
                }
            }
        });
        // Rotating 180 degrees about the Y axis mirrors the list horizontally for right-to-left
        // layouts; the second list, the ad container and both empty-text views get the same
        // rotation.
        if (AppUtils.isRtl()) {
            firstList.setRotationY(180f);
        }

        linearLayoutManager = new LinearLayoutManager(BlocklistActivity.this);
        secondList.setLayoutManager(linearLayoutManager);
        dividerItemDecoration = new DividerItemDecoration(BlocklistActivity.this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(AppHelper.getDividerDrawable());
        secondList.addItemDecoration(dividerItemDecoration);
        secondList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (secondAdapter != null) {
                    secondAdapter.onScrollState(newState);
                }
            }
        });
        if (AppUtils.isRtl()) {
            secondList.setRotationY(180f);
            adContainer.setRotationY(180f);

        }

        Bitmap image = AppUtils.loadBitmap(Drawables.search_icon);
        // The search icon is scaled to 40% of icon_size, e.g. a 60 px icon size gives int(24.0) =
        // 24 px square.
        int smallDimen = (int) (getResources().getDimensionPixelSize(DimenRes.icon_size) * .4);
        image = Bitmap.createScaledBitmap(image, smallDimen, smallDimen, true);
        Drawable drawable = new BitmapDrawable(getResources(), image);
        // The icon goes on the right side of the field in right-to-left layouts and on the left
        // otherwise.
        if (AppUtils.isRtl()) {
            searchField.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            searchField.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        int color;
        // Dark color themes get the dark primary text color, others the light one; the hint text
        // and the icon tint share a color that StringDecoder supplies per branch.
        if (AppSettings.getDarkColorThemes().contains(AppSettings.getColorTheme())) {
            color = Color.parseColor(StringDecoder.decode(-4145865906289456368L));
            searchField.setHintTextColor(color);
            searchField.setTextColor(ContextCompat.getColor(BlocklistActivity.this, ColorRes.primary_text_dark));
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            color = Color.parseColor(StringDecoder.decode(-4145865940649194736L));
            searchField.setHintTextColor(color);
            searchField.setTextColor(ContextCompat.getColor(BlocklistActivity.this, ColorRes.primary_text_light));
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        AppHelper.applyTint(firstTabButton);
        AppHelper.applyTint(secondTabButton);

        // Falls back to the default theme's color when no color theme is set. It must be assigned
        // before setupPager below, which passes it to the tab strip.
        indicatorColor = (AppSettings.getColorTheme() != null ? AppSettings.getColorTheme() : AppSettings.getDefaultTheme()).getColor();
        // Tab icon tint follows the same dark/light theme test as the search field.
        int iconColor = AppSettings.getDarkColorThemes().contains(AppSettings.getColorTheme()) ? ContextCompat.getColor(this, ColorRes.primary_text_dark) : ContextCompat.getColor(this, ColorRes.primary_text_light);
        firstTabIcon.getDrawable().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        secondTabIcon.getDrawable().setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        handler = new Handler();
        setupPager();
        // Both entries must be stored before showFirstTab reads the first one for the adapter.
        tabStates.put(firstTab, initialized);
        tabStates.put(secondTab, initialized);
        // The first page is loaded here directly and flagged, so a later onPageSelected for it
        // does not load it again.
        viewPager.setCurrentItem(tabs.indexOf(firstTab));
        showFirstTab();
        firstTabLoaded = true;

        // The add dialog matches the chosen label against these strings, so the menu text and the
        // comparisons in the click handler must stay in step.
        menuItems = new ArrayList();
        menuItems.add(getString(StringRes.from_call_log));
        menuItems.add(getString(StringRes.from_contacts));
        menuItems.add(getString(StringRes.more_options));

        firstTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (firstAdapter != null && firstAdapter.isSelectionMode()) {
                    firstAdapter.clearSelection();
                }
                if (searching) {
                    closeSearch();
                }
                // whichButton indexes menuItems. The call log and contacts pickers are passed the
                // blocklist ListMode value under a key from StringDecoder; all three screens use
                // the first-list request code, so a RESULT_OK return reloads the first page.
                DialogInterface.OnClickListener onItemSelectedListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        BaseActivity.runTask(new Task() {
                            public void run() {
                                if (menuItems.get(whichButton).equals(getString(StringRes.from_call_log))) {
                                    Intent callLog = new Intent(BlocklistActivity.this, CallLogSelectionActivity.class);
                                    callLog.putExtra(StringDecoder.decode(-4145846497332245744L), ListMode.BLOCKLIST.value());
                                    startActivityForResult(callLog, REQUEST_CODE_FIRST_LIST);
                                } else if (menuItems.get(whichButton).equals(getString(StringRes.from_contacts))) {
                                    Intent contacts = new Intent(BlocklistActivity.this, ContactSelectionActivity.class);
                                    contacts.putExtra(StringDecoder.decode(-4145846518807082224L), ListMode.BLOCKLIST.value());
                                    startActivityForResult(contacts, REQUEST_CODE_FIRST_LIST);
                                } else if (menuItems.get(whichButton).equals(getString(StringRes.more_options))) {
                                    Intent moreOptions = new Intent(BlocklistActivity.this, MoreOptionsActivity.class);
                                    startActivityForResult(moreOptions, REQUEST_CODE_FIRST_LIST);
                                }
                            }
                        });
                    }
                };
                // Opens the three-item menu defined above; picking an item runs the listener built
                // just before.
                LockMethodDialog dialog = new LockMethodDialog(menuItems, onItemSelectedListener, getString(StringRes.add_dialog_title), BlocklistActivity.this);
                dialog.show();
            }
        });

        secondTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Runs only after the confirm dialog. It clears any selection and search, then has
                // Sweeper delete all entries, empties the adapter in place, and shows a toast.
                Task deleteTask = new Task() {
                    public void run() {
                        if (secondAdapter != null && secondAdapter.isSelectionMode()) {
                            secondAdapter.clearSelection();
                        }
                        if (searching) {
                            closeSearch();
                        }

                        Sweeper.getInstance().deleteAll();
                        secondAdapter.clearItems();
                        BaseActivity.showToast(StringRes.deleted_message);
                    }
                };
                AppUtils.showConfirmDialog(StringRes.delete_all_title, StringRes.delete_all_message, deleteTask, BlocklistActivity.this);
            }
        });

        // Acts only when the intent's boolean extra is true; a missing extra reads as false. The
        // second list is rebuilt whether or not it is showing, but the notification is cancelled
        // only when it is the current page.
        changeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra(StringDecoder.decode(-4145860941307262192L), false)) {
                    refreshSecondList();
                    if (tabs.get(viewPager.getCurrentItem()) == secondTab) {
                        notificationManager.cancel(NOTIFICATION_ID);
                    }
                }
            }
        };

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting searching first lets onBackPressed, page changes and the empty-view
                // logic see search mode.
                searching = true;
                hideTopBar();
                showSearchField();
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires on every edit and on setText. The trimmed text, e.g. "  55 " becoming "55",
            // goes into both filters, but only the current page is re-queried. The second page
            // checks its adapter for null because that adapter exists only after
            // refreshSecondList; the first adapter is created in onCreate.
            public void afterTextChanged(Editable s) {
                String filterText = searchField.getText().toString().trim();
                firstFilter.keyword = filterText;
                secondFilter.searchText = filterText;

                int tabIndex = viewPager.getCurrentItem();
                if (tabs.get(tabIndex) == firstTab) {
                    firstAdapter.setSearchMode(true);
                    Collection calls = RecordStore.getInstance().query(firstFilter);
                    firstAdapter.setItems(calls);
                } else if (tabs.get(tabIndex) == secondTab && secondAdapter != null) {
                    secondAdapter.setFiltering(true);
                    Collection callLogs = Sweeper.getInstance().query(secondFilter);
                    secondAdapter.setItems(callLogs);
                }
            }
        });

        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After leaving search, the current page is rebuilt so it shows unfiltered rows
                // again.
                closeSearch();
                restoreCurrentTab();
            }
        });

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like back, but without the search step: once no selection is open, the activity
                // finishes even if a search is active.
                if (firstAdapter != null && firstAdapter.isSelectionMode()) {
                    firstAdapter.clearSelection();
                } else if (secondAdapter != null && secondAdapter.isSelectionMode()) {
                    secondAdapter.clearSelection();
                } else {
                    finish();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add, delete and move act on the selection of whichever page is current.
                int tabIndex = viewPager.getCurrentItem();
                if (tabs.get(tabIndex) == firstTab) {
                    firstAdapter.addSelected();
                } else if (tabs.get(tabIndex) == secondTab) {
                    secondAdapter.addSelected();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tabIndex = viewPager.getCurrentItem();
                if (tabs.get(tabIndex) == firstTab) {
                    firstAdapter.deleteSelected();
                } else if (tabs.get(tabIndex) == secondTab) {
                    secondAdapter.deleteSelected();
                }
            }
        });

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tabIndex = viewPager.getCurrentItem();
                if (tabs.get(tabIndex) == firstTab) {
                    firstAdapter.moveSelected();
                } else if (tabs.get(tabIndex) == secondTab) {
                    secondAdapter.moveSelected();
                }
            }
        });

        blockAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Block-all calls the first page's adapter when that page is current.
                int tabIndex = viewPager.getCurrentItem();
                if (tabs.get(tabIndex) == firstTab) {
                    firstAdapter.blockSelected();
                } else if (tabs.get(tabIndex) == secondTab) {

                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // activity is resumed.
        unregisterReceiver(changeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter's action is this class's full name, so only broadcasts sent with that action
        // reach the receiver.
        AppUtils.registerReceiver(changeReceiver, new IntentFilter(BlocklistActivity.class.getName()), this);
    }

    /**
     * Swaps the top bar, or the search field if a search is open, for the header, the count text
     * and the back button. The action buttons are left to updateButtons.
     */
    public void showNormalMode() {
        if (searching) {
            hideSearchField();
        } else {
            hideTopBar();
        }
        headerView.setVisibility(View.VISIBLE);
        countText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showNormalMode: hides the header, the count, the back button and every action
     * button, then restores whichever bar matches the search state. Restoring the search field
     * also refocuses it and re-sends the delayed tap.
     */
    public void hideAllViews() {
        headerView.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        moveButton.setVisibility(View.GONE);
        blockAllButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        if (searching) {
            showSearchField();
        } else {
            showTopBar();
        }
    }

    /**
     * Fills the existing first adapter, so showFirstTab must have run first. An empty result
     * outside search shows the empty text, created on first use and reused afterwards. While
     * searching, an empty result keeps the list shown and hides the empty text, so a search with
     * no matches shows an empty list rather than the message.
     */
    public void refreshFirstList() {
        Collection calls = RecordStore.getInstance().query(firstFilter);
        firstAdapter.setItems(calls);
        if (calls.isEmpty() && !searching) {
            if (firstEmptyView != null) {
                firstEmptyView.setVisibility(View.VISIBLE);
                return;
            }
            firstEmptyView = new TextView(BlocklistActivity.this);
            firstEmptyView.setText(StringRes.first_empty_text);
            firstList.setVisibility(View.GONE);
            firstEmptyView.setTextSize(18);
            if (typeface != null) {
                firstEmptyView.setTypeface(typeface);
            }
            // Stays -1, which as a color int is opaque white, for theme modes other than LIGHT and
            // DARK.
            int emptyTxtColor = -1;
            if (ThemeMode.LIGHT.equals(AppSettings.getThemeMode())) {
                emptyTxtColor = Color.parseColor(StringDecoder.decode(-4145865975008933104L));
            } else if (ThemeMode.DARK.equals(AppSettings.getThemeMode())) {
                emptyTxtColor = Color.parseColor(StringDecoder.decode(-4145866009368671472L));
            }
            firstEmptyView.setTextColor(emptyTxtColor);
            // The view is added to a RelativeLayout, so its layout params are
            // RelativeLayout.LayoutParams and the cast below holds. They are then set to center
            // the text with equal side margins.
            firstTab.addView(firstEmptyView);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstEmptyView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            int margin = getResources().getDimensionPixelSize(DimenRes.empty_text_margin);
            params.setMargins(margin, 0, margin, 0);

            firstEmptyView.setGravity(Gravity.CENTER);

            if (AppUtils.isRtl()) {
                firstEmptyView.setRotationY(180f);
            }
        } else {
            firstList.setVisibility(View.VISIBLE);
            if (firstEmptyView != null) {
                firstEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the first page, each call builds a new adapter from a fresh Sweeper query, so any
     * selection held by the old adapter is discarded. The empty text is placed in its own
     * container rather than in the tab layout.
     */
    public void refreshSecondList() {
        Collection callLogs = Sweeper.getInstance().query(secondFilter);
        secondAdapter = new BlocklistAdapter(callLogs, (Boolean) tabStates.get(secondTab), BlocklistActivity.this);
        secondList.setAdapter(secondAdapter);
        if (callLogs.isEmpty() && !searching) {
            if (secondEmptyView != null) {
                secondEmptyView.setVisibility(View.VISIBLE);
                return;
            }
            secondEmptyView = new TextView(BlocklistActivity.this);
            secondEmptyView.setText(StringRes.second_empty_text);
            secondList.setVisibility(View.GONE);
            secondEmptyView.setTextSize(18);
            if (typeface != null) {
                secondEmptyView.setTypeface(typeface);
            }
            // Stays -1, as for the first list, when the theme mode is neither LIGHT nor DARK.
            int emptyTxtColor = -1;
            if (ThemeMode.LIGHT.equals(AppSettings.getThemeMode())) {
                emptyTxtColor = Color.parseColor(StringDecoder.decode(-4145866043728409840L));
            } else if (ThemeMode.DARK.equals(AppSettings.getThemeMode())) {
                emptyTxtColor = Color.parseColor(StringDecoder.decode(-4145866078088148208L));
            }
            secondEmptyView.setTextColor(emptyTxtColor);
            secondEmptyContainer.addView(secondEmptyView);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) secondEmptyView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            int margin = getResources().getDimensionPixelSize(DimenRes.empty_text_margin);
            params.setMargins(margin, 0, margin, 0);

            secondEmptyView.setGravity(Gravity.CENTER);

            if (AppUtils.isRtl()) {
                secondEmptyView.setRotationY(180f);
            }
        } else {
            secondList.setVisibility(View.VISIBLE);
            if (secondEmptyView != null) {
                secondEmptyView.setVisibility(View.GONE);
            }
        }
    }
}

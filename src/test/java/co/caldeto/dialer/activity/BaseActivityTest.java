/*
 * Robolectric tests for the menu, theming, ad and restore behaviour that the app's screens share
 * through BaseActivity. started fills AppSettings' private static context and settings row by
 * reflection and sets a theme mode. screen builds an activity without running its lifecycle and
 * then calls the steps its onCreate would. The small helpers read popups, click rows and advance
 * the main looper. AppSettings, the ad loaders' failure switches and the ad cache are all static,
 * so tearDown resets them after each test.
 */
package co.caldeto.dialer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.dao.UserSettings;
import co.caldeto.dialer.R;
import customview.ColoredButton;
import model.ColorTheme;
import model.ThemeMode;
import settings.AppSettings;
import strings.StringDecoder;
import util.AppHelper;
import util.AppUtils;
import util.TextFieldBackground;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * AppSettings as AppSettings.init leaves it on a first start: its context and the seed row
     * that BaseStore's DbHelper.onCreate writes (only hidden SQL can store it).
     */
    private void started(ThemeMode mode) throws Exception {
        UserSettings row = new UserSettings();
        // Only the theme mode and colour theme are filled. Calling started again replaces the row,
        // which is how the theming test switches from light to classic mode.
        row.themeMode = mode.value();
        row.colorTheme = ColorTheme.DEFAULT.value();
        settings(app, row);
        AppSettings.setThemeMode(mode);
    }

    private static void settings(Object context, Object row) throws Exception {
        // Each pair holds a field name and the value to put there; the fields are static, so
        // Field.set takes null as its target.
        for (Object[] value : new Object[][]{{"context", context}, {"userSettings", row}}) {
            Field field = AppSettings.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(null, value[1]);
        }
    }

    /** A screen as its onCreate builds it past BaseActivity's start. */
    private <T extends BaseActivity> T screen(Class<T> type, int layout) {
        // buildActivity only constructs the activity; none of its lifecycle runs until a
        // controller method is called.
        ActivityController<T> controller = Robolectric.buildActivity(type);
        T activity = controller.get();
        activity.setContentView(layout);
        activity.initViews();
        // Set by hand because onCreate never runs here, and the menu test writes to these
        // preferences.
        activity.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // visible attaches the activity's window and shows the decor view, so the tests act on a
        // screen that is on display.
        controller.visible();
        return activity;
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock forward and runs every task that falls due within that
        // time, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ViewGroup latestPopup() {
        // Robolectric records the last PopupWindow shown in the application, so reading it right
        // after a show returns that popup's rows.
        return (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row is assumed to be a TextView; any other child fails with
            // ClassCastException.
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static IntentForResult pick(BaseActivity activity, ViewGroup list, int row) {
        // The click runs synchronously, so the started activity is already recorded when the
        // shadow is asked, and the entry returned is taken off the shadow's record.
        list.getChildAt(row).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @After
    public void tearDown() throws Exception {
        // A test may turn load failures on. Switching them off and emptying the ad cache and
        // queues keeps a later test's loads from seeing this test's state.
        MobileAds.setLoadFailure(false);
        AppLovinSdk.setLoadFailure(false);
        AppSettings.setAd(null);
        AppSettings.getAdQueues().values().forEach(Queue::clear);
        AppSettings.setThemeMode(null);
        // Clears the reflected fields so that no test inherits this test's settings row or
        // context.
        settings(null, null);
    }

    @Test
    public void menuOffersItsItemsAndEachStartsItsJob() throws Exception {
        started(ThemeMode.LIGHT);
        // Registers the app as the default dialer for this test.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        MainActivity main = screen(MainActivity.class, R.layout.activity_main);
        // Rate is offered once the long stored under the key showMenu reads is above 0 (nothing in the code stores it).
        main.preferences.edit().putLong(StringDecoder.decode(-4145851509559080176L), 1).apply();

        // The returned popup is kept in popupMenu, which choosing a row is expected to dismiss.
        main.popupMenu = main.showMenu(null, main);
        ViewGroup menu = latestPopup();
        assertTrue(main.popupMenu.isShowing());
        // The row order is fixed, and the indices passed to pick below follow it: 0 settings, 1
        // blocklist, 2 share, 3 upgrade, 4 rate, 5 backup.
        assertEquals(Arrays.asList(main.getString(R.string.settings), main.getString(R.string.blocklist),
                main.getString(R.string.share), main.getString(R.string.upgrade), main.getString(R.string.rate_us),
                main.getString(R.string.backup_restore)), titles(menu));

        IntentForResult started = pick(main, menu, 0);
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Settings and the upgrade screen are started for a result with their own request codes,
        // while the blocklist is started with 0.
        assertEquals(436436734, started.requestCode);
        // Choosing a row dismisses the menu, so the later picks click rows of a popup that is no
        // longer showing.
        assertFalse(main.popupMenu.isShowing());
        started = pick(main, menu, 1);
        assertEquals(BlocklistActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);
        started = pick(main, menu, 2);
        // Share wraps its send intent in a chooser, so the inner intent is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.recommend), share.getStringExtra(StringDecoder.decode(-4145853463769199856L)));
        started = pick(main, menu, 3);
        assertEquals(PremiumActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(784332, started.requestCode);
        // The store page: its action and address are hidden (rateApp).
        started = pick(main, menu, 4);
        assertEquals(StringDecoder.decode(-4145854228273378544L), started.intent.getAction());
        assertNotNull(started.intent.getData());
        assertFalse(main.isFinishing());

        // Backup and restore: a popup on the ad area, whose entries open the folder and file pickers.
        pick(main, menu, 5);
        ViewGroup backup = latestPopup();
        assertTrue(main.backupMenu.isShowing());
        assertEquals(Arrays.asList(main.getString(R.string.more_apps), main.getString(R.string.restore_settings)),
                titles(backup));
        // The restore entry's request code is the same code the restore test passes to
        // onActivityResult.
        assertEquals(42100000, pick(main, backup, 0).requestCode);
        assertEquals(12400000, pick(main, backup, 1).requestCode);
    }

    @Test
    public void themingPassColoursEachKindOfView() throws Exception {
        started(ThemeMode.LIGHT);
        // SplashActivity serves only as a context for the views: it is never created, and
        // applyViewTheme is static.
        BaseActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        LinearLayout root = new LinearLayout(activity);
        SwitchButton switchButton = new SwitchButton(activity);
        SeekBar seekBar = new SeekBar(activity);
        Spinner spinner = new Spinner(activity);
        ColoredButton coloredButton = new ColoredButton(activity, null);
        Button button = new Button(activity);
        EditText editText = new EditText(activity);
        LinearLayout nested = new LinearLayout(activity);
        Button nestedButton = new Button(activity);
        FrameLayout preview = new FrameLayout(activity);
        // The preview id marks a subtree the pass leaves alone, as previewButton keeping its
        // colour shows.
        preview.setId(R.id.laternate_theme_preview);
        Button previewButton = new Button(activity);
        for (View view : new View[]{switchButton, seekBar, spinner, coloredButton, button, editText, nested, preview}) {
            root.addView(view);
        }
        nested.addView(nestedButton);
        preview.addView(previewButton);
        // Both values are taken before theming, to tell a changed view from an untouched one.
        Drawable spinnerBackground = spinner.getBackground();
        int previewColor = previewButton.getCurrentTextColor();
        ColorTheme theme = ColorTheme.GRADIENT_THEME;
        int color = theme.getColor();

        // Light mode: the spinner has no art and keeps its background; the views after it are themed.
        BaseActivity.applyViewTheme(root, theme);
        assertEquals(color, switchButton.getTintColor());
        assertEquals(color, seekBar.getProgressTintList().getDefaultColor());
        assertSame(spinnerBackground, spinner.getBackground());
        assertEquals(color, button.getCurrentTextColor());
        assertEquals(color, editText.getBackgroundTintList().getDefaultColor());
        assertEquals(color, nestedButton.getCurrentTextColor());
        assertEquals(previewColor, previewButton.getCurrentTextColor());
        StateListDrawable states = (StateListDrawable) coloredButton.getBackground();
        // State 0 holds the pressed colour; its light-mode value is kept to show that the classic
        // pass changes it.
        int pressed = ((GradientDrawable) AppHelper.getStateDrawable(states, 0)).getColor().getDefaultColor();

        // Classic mode: spinner art, the coloured button's pressed and normal states recoloured,
        // a classic text field, and on a light colour theme the seek bar takes the darker text colour.
        started(ThemeMode.CLASSIC);
        // A plain state list replaces the field's background before the classic pass, which swaps
        // it for a TextFieldBackground.
        editText.setBackground(new StateListDrawable());
        theme = ColorTheme.LIGHT_MODE_SUBSTITUTE;
        BaseActivity.applyViewTheme(root, theme);
        assertTrue(spinner.getBackground() instanceof StateListDrawable);
        // An identity check: the spinner gets a new drawable, not a changed copy of the old one.
        assertTrue(spinner.getBackground() != spinnerBackground);
        assertTrue(pressed != ((GradientDrawable) AppHelper.getStateDrawable(states, 0)).getColor().getDefaultColor());
        assertEquals(theme.getColor(), ((GradientDrawable) AppHelper.getStateDrawable(states, 2)).getColor().getDefaultColor());
        assertTrue(editText.getBackground() instanceof TextFieldBackground);
        assertEquals(ContextCompat.getColor(activity, R.color.darker_text), seekBar.getProgressTintList().getDefaultColor());
    }

    @Test
    public void mainScreenBannerTakesAStandInAdAndGivesWayToTheKeyboard() throws Exception {
        started(ThemeMode.LIGHT);
        MainActivity main = screen(MainActivity.class, R.layout.activity_main);
        // Set by hand because onResume never runs on this screen, and initAds is called directly.
        main.resumed = true;
        main.initAds();
        // One second of looper time lets the posted load callbacks and layout updates run.
        idle(1000);
        ViewGroup area = main.adContainer;
        assertEquals(View.VISIBLE, area.getVisibility());
        // The banner area is 67 dp tall, converted for the screen density; at density 1 that is 67
        // px.
        assertEquals((int) AppUtils.dpToPx(67, main), area.getLayoutParams().height);
        assertNotNull(area.findViewById(R.id.call_button));
        // The main screen's own native load waits in the cache for the next screen.
        assertNotNull(AppSettings.getAd().maxAd);

        View content = main.getWindow().getDecorView().findViewById(android.R.id.content);
        // Inset sizes are fractions of the root height. With an 800 px root, an IME of 200 px
        // leaves the area shown, and one of 266 px hides it.
        int height = content.getRootView().getHeight();
        ViewCompat.dispatchApplyWindowInsets(content, ime(height / 4));
        assertEquals(View.VISIBLE, area.getVisibility());
        ViewCompat.dispatchApplyWindowInsets(content, ime(height / 3));
        assertEquals(View.GONE, area.getVisibility());
        ViewCompat.dispatchApplyWindowInsets(content, ime(0));
        // The area is checked again only after 200 ms of looper time, allowing for a showing step
        // that runs from the looper.
        idle(200);
        assertEquals(View.VISIBLE, area.getVisibility());
    }

    private static WindowInsetsCompat ime(int bottom) {
        // Only the IME type has an inset, and only at the bottom, as a keyboard reports it.
        return new WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, bottom)).build();
    }

    @Test
    public void listScreenShowsTheNativeAdAndStopsAfterFourFailedLoads() throws Exception {
        started(ThemeMode.LIGHT);
        MoreOptionsActivity screen = screen(MoreOptionsActivity.class, R.layout.activity_more_options);
        screen.showAdIfAvailable();
        // 100 ms of looper time lets the native load and its display run.
        idle(100);
        ViewGroup area = screen.adContainer;
        assertEquals(View.VISIBLE, area.getVisibility());
        // The native area's height is three quarters of the display width; for example, 240 px on
        // a 320 px wide display.
        assertEquals((int) (AppUtils.getDisplayMetrics().widthPixels * 0.75f), area.getLayoutParams().height);
        assertTrue(area.getChildAt(0) instanceof MaxNativeAdView);
        assertTrue(screen.bannerShown);
        assertNotNull(AppSettings.getAd());

        // Clearing the cached ad and making both loaders fail means every load that loadNativeAd
        // starts fails.
        AppSettings.setAd(null);
        MobileAds.setLoadFailure(true);
        AppLovinSdk.setLoadFailure(true);
        screen.loadNativeAd();
        idle(100);
        // Loading stops after four failures, and none of them leaves an ad in the cache.
        assertEquals(4, screen.nativeLoadFailures);
        assertNull(AppSettings.getAd());
    }

    @Test
    public void restoreTakesOnlyAFileWithABackupSuffix() throws Exception {
        started(ThemeMode.LIGHT);
        MainActivity main = screen(MainActivity.class, R.layout.activity_main);
        File folder = app.getFilesDir();
        // A .db file without the backup suffix is refused with a toast and shows no confirmation
        // dialog.
        main.onActivityResult(12400000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder, "calls.db"))));
        assertEquals(main.getString(R.string.backup_invalid_restore_file), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String name = "calls" + StringDecoder.decode(-4145851462314439920L);
        // The same base name with the suffix the check expects passes.
        main.onActivityResult(12400000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder, name))));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // A valid file leads to the restore confirmation dialog with this message.
        assertEquals(main.getString(R.string.restore_calls_confirm), shadowOf(confirm).getMessage().toString());
    }
}

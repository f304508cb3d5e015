/*
 * Drives SettingsActivity's result handling under Robolectric without running its onCreate. setUp
 * plants a settings row and the application context straight into AppSettings' static fields.
 * settings() rebuilds the screen's view state and loads that row. Each test then either taps a
 * real picker screen and forwards its result, or feeds onActivityResult directly, and checks both
 * the row and the views. The row object is shared with the activity, so row fields show what it
 * wrote through AppSettings. A second settings() call gives a fresh activity reading the same,
 * possibly edited, row.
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
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import adapter.FontAdapter;
import app.dao.UserSettings;
import co.caldeto.dialer.R;
import lock.LockSetupActivity;
import model.AnswerMethod;
import model.ColorTheme;
import model.LockMethod;
import model.ThemeMode;
import res.LayoutRes;
import settings.AppSettings;
import strings.StringDecoder;
import types.ClockStyle;
import util.AppHelper;
import util.FontStore;

/**
 * The settings jobs past the screen's start (which stops at hidden SQL): each picker hands back
 * its result and SettingsActivity's result handling stores and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The settings row AppSettings holds for each test. The activity writes picks into this same
     * object, so tests read results off it and edit it to seed the next settings() call.
     */
    private UserSettings row;

    @Before
    public void setUp() throws Exception {
        // Only these four fields are seeded. Font and text colours stay unset, and theRowFills
        // expects them shown as the default font and the light text colour.
        row = new UserSettings();
        row.themeMode = ThemeMode.LIGHT.value();
        row.colorTheme = ColorTheme.DEFAULT.value();
        row.answerMethod = AnswerMethod.DEFAULT.value();
        row.clockStyle = ClockStyle.SECOND.value();
        // What AppSettings.init would load from the settings row, whose query is hidden SQL.
        setStatic("context", RuntimeEnvironment.getApplication());
        setStatic("userSettings", row);
        // AppSettings keeps theme, colour theme and typeface in statics that other tests change
        // (the font test sets a typeface, the dark-mode test sets DARK), so each test resets them
        // here.
        AppSettings.setThemeMode(ThemeMode.LIGHT);
        AppSettings.setColorTheme(ColorTheme.DEFAULT);
        AppSettings.setTypeface(null);
    }

    /**
     * Only the row is cleared; the context field stays set, and the next setUp overwrites it.
     */
    @After
    public void tearDown() throws Exception {
        setStatic("userSettings", null);
    }

    /**
     * Writes a private static of AppSettings by reflection. A renamed field makes getDeclaredField
     * throw NoSuchFieldException, which fails the test in setUp.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = AppSettings.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The screen as SettingsActivity.onCreate leaves it before the listeners are set. */
    private SettingsActivity settings() throws Exception {
        // get() returns the activity without driving onCreate, so no listeners are set and no
        // store is queried. The lists and fields onCreate would fill are assigned by hand below.
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).get();
        a.setContentView(LayoutRes.activitySettings);
        a.initViews();
        // These lists are created before loadSettings runs, so it finds them in place as it would
        // after onCreate.
        a.gradientViews = new ArrayList();
        a.switchButtons = new ArrayList();
        a.fontMap = FontStore.getFonts();
        a.userSettings = AppSettings.getSettings();
        // loadSettings is private and is reached through call. It works on a.userSettings, which
        // was set just above to the row planted in setUp.
        call(a, "loadSettings");
        return a;
    }

    /**
     * Invokes every declared method whose name and argument count match, so a same-arity overload
     * would run too. A name with no match runs nothing and raises no error. Failures inside come
     * back wrapped in InvocationTargetException.
     */
    private static void call(SettingsActivity a, String name, Object... args) throws Exception {
        for (Method m : SettingsActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(a, args);
            }
        }
    }

    /** A choice screen started with this intent, its rows built as onCreateThemed builds them. */
    private static <T extends ChoiceActivity> T picker(Class<T> type, Intent start) {
        // Building with the start intent makes getIntent() return it; initViews uses it to mark
        // the current choice, as the checked() asserts show. onCreateThemed itself is not run.
        T picker = Robolectric.buildActivity(type, start).get();
        picker.setContentView(R.layout.activity_choice);
        picker.initViews();
        return picker;
    }

    /**
     * Reads the radio button in the child row at index. For the enum-backed pickers, the row order
     * follows the enum's ordinal.
     */
    private static boolean checked(ChoiceActivity picker, int index) {
        return ((RadioButton) picker.choiceList.getChildAt(index).findViewById(R.id.choice_check)).isChecked();
    }

    /** Taps a row of the picker and hands its result to the settings screen, as the system does. */
    private static void pick(ChoiceActivity picker, int index, SettingsActivity a, int requestCode) {
        // The click must finish the picker with its result set. The shadow then exposes that code
        // and intent, which are handed to the settings screen as the framework would once the
        // picker closes.
        picker.choiceList.getChildAt(index).performClick();
        assertTrue(picker.isFinishing());
        ShadowActivity result = shadowOf(picker);
        a.onActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
    }

    /**
     * Resolves a colour resource to ARGB against the application, independent of any activity
     * theme.
     */
    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    @Test
    public void aColourPickedIsStoredAndApplied() throws Exception {
        // The picker starts with DEFAULT's value under the key it reads. That yields one row per
        // ColorTheme, with DEFAULT checked and GRADIENT_THEME not.
        ColorChooserActivity picker = picker(ColorChooserActivity.class,
                new Intent().putExtra(StringDecoder.decode(-4145846454382572784L), ColorTheme.DEFAULT.value()));
        assertEquals(ColorTheme.values().length, picker.choiceList.getChildCount());
        assertTrue(checked(picker, ColorTheme.DEFAULT.ordinal()));
        assertFalse(checked(picker, ColorTheme.GRADIENT_THEME.ordinal()));
        SettingsActivity a = settings();
        // Delivering the GRADIENT_THEME pick under 32110000 must update AppSettings, the row, the
        // swatch, the status bar and the row backgrounds.
        pick(picker, ColorTheme.GRADIENT_THEME.ordinal(), a, 32110000);

        int teal = ColorTheme.GRADIENT_THEME.getColor();
        assertEquals(ColorTheme.GRADIENT_THEME, AppSettings.getColorTheme());
        assertEquals(ColorTheme.GRADIENT_THEME.value(), row.colorTheme);
        assertEquals(teal, ((ColorDrawable) a.colorRowSwatch.getBackground()).getColor());
        assertEquals(teal, a.getWindow().getStatusBarColor());
        // State 0 of the lock row's state-list background, named pressed here, must be filled with
        // the row colour for the new theme in light mode.
        GradientDrawable pressed = (GradientDrawable) AppHelper.getStateDrawable(
                (StateListDrawable) a.lockRow.getBackground(), 0);
        assertEquals(AppHelper.getRowColor(ColorTheme.GRADIENT_THEME, ThemeMode.LIGHT),
                pressed.getColor().getDefaultColor());
    }

    @Test
    public void aFontPickedIsStoredAndApplied() throws Exception {
        // FontActivity's list as its onCreate builds it; the pick goes back under the key
        // SettingsActivity.onActivityResult reads (FontActivity puts it under another hidden key).
        FontActivity fonts = Robolectric.buildActivity(FontActivity.class).get();
        // The font list is a RecyclerView, so it gets a layout manager, an adapter and an explicit
        // measure and layout before it has child views to click.
        fonts.setContentView(LayoutRes.activityFont);
        fonts.initViews();
        // A one-element array lets the adapter's lambda record the pick. It starts at a value
        // other than "serif", so the assert below shows the click reached the callback.
        final String[] picked = {"none"};
        fonts.fontList.setLayoutManager(new LinearLayoutManager(fonts));
        fonts.fontList.setAdapter(new FontAdapter(FontStore.getFonts(), font -> picked[0] = font, null,
                ThemeMode.LIGHT, fonts));
        layout(fonts.fontList);
        // One row per FontStore entry: row 0 starts checked, and row 2 is the serif entry.
        assertEquals(4, fonts.fontList.getChildCount());
        assertTrue(fontChecked(fonts.fontList, 0));
        fonts.fontList.getChildAt(2).performClick();
        // A second layout pass rebinds the rows, so the radio buttons reflect the new selection.
        layout(fonts.fontList);
        assertEquals("serif", picked[0]);
        assertTrue(fontChecked(fonts.fontList, 2));
        assertFalse(fontChecked(fonts.fontList, 0));

        SettingsActivity a = settings();
        // A result under 51100000 carrying the font name must set the row's font and the label. It
        // must also set AppSettings' typeface and the clock's typeface, and those two must be the
        // same object.
        a.onActivityResult(51100000, Activity.RESULT_OK,
                new Intent().putExtra(StringDecoder.decode(-4145863462453064944L), picked[0]));
        assertEquals("serif", row.font);
        assertEquals(a.getString(R.string.font_serif), a.fontNameText.getText().toString());
        assertNotNull(AppSettings.getTypeface());
        assertSame(AppSettings.getTypeface(), a.clockText.getTypeface());
    }

    /**
     * Lays the list out at 1080 by 1920 with EXACTLY specs, enough height for all four rows to be
     * attached as children.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static boolean fontChecked(RecyclerView list, int index) {
        return ((RadioButton) list.getChildAt(index).findViewById(R.id.font_check)).isChecked();
    }

    @Test
    public void aTextColourPickedIsStoredAndTheDefaultStoredAsNone() throws Exception {
        // The picker is started with the light text colour, so row 0 is checked. Row 4's colour is
        // read from its swatch, so the test does not depend on the palette.
        SettingsActivity a = settings();
        int light = color(R.color.text_light);
        String key = StringDecoder.decode(-4145862551919998192L);
        TextColorActivity picker = picker(TextColorActivity.class, new Intent().putExtra(key, light));
        assertTrue(checked(picker, 0));
        int chosen = ((ColorDrawable) picker.choiceList.getChildAt(4)
                .findViewById(R.id.choice_swatch).getBackground()).getColor();
        // A non-default pick is stored as an Integer in lightTextColor, since setUp chose light
        // mode, and it is shown on the clock and the swatch.
        pick(picker, 4, a, 41110000);
        assertEquals(Integer.valueOf(chosen), row.lightTextColor);
        assertEquals(chosen, a.clockText.getCurrentTextColor());
        assertEquals(chosen, ((ColorDrawable) a.textColorSwatch.getBackground()).getColor());

        // Restarted with the chosen colour, the picker checks row 4. Picking row 0 then stores
        // null rather than a colour, and the clock falls back to text_light.
        picker = picker(TextColorActivity.class, new Intent().putExtra(key, chosen));
        assertTrue(checked(picker, 4));
        pick(picker, 0, a, 41110000);
        assertNull(row.lightTextColor);
        assertEquals(light, a.clockText.getCurrentTextColor());
    }

    @Test
    public void anAnswerMethodPickedIsStoredAndNamed() throws Exception {
        // Every AnswerMethod gets a row, and the DEFAULT value passed in checks row 0.
        AnswerCallMethodActivity picker = picker(AnswerCallMethodActivity.class,
                new Intent().putExtra(StringDecoder.decode(-4145863385143653616L), AnswerMethod.DEFAULT.value()));
        assertEquals(AnswerMethod.values().length, picker.choiceList.getChildCount());
        assertTrue(checked(picker, 0));
        SettingsActivity a = settings();
        // The row field and the label are blanked after settings() loaded them. The asserts below
        // can only pass if the result under 31111000 writes them again.
        row.answerMethod = null;
        a.answerMethodText.setText("");
        pick(picker, 0, a, 31111000);
        assertEquals(AnswerMethod.DEFAULT.value(), row.answerMethod);
        assertEquals(a.getString(AnswerMethod.DEFAULT.getTitle()), a.answerMethodText.getText().toString());
    }

    @Test
    public void aLockMethodOpensTheSetupAndItsResultShowsTheLockOn() throws Exception {
        SettingsActivity a = settings();
        // The dialog lists the lock methods. Tapping item 1 must start LockSetupActivity for
        // result under 12121000, with LockMethod.SECOND's value as an extra.
        a.showLockMethodDialog(a);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.lock_method_second), dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LockSetupActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12121000, started.requestCode);
        assertEquals(LockMethod.SECOND.value(),
                started.intent.getStringExtra(StringDecoder.decode(-4145855598367945968L)));

        // A RESULT_OK for that request needs no intent; the status label then reads lock_on.
        a.onActivityResult(12121000, Activity.RESULT_OK, null);
        assertEquals(a.getString(R.string.lock_on), a.lockStatusText.getText().toString());
    }

    @Test
    public void theRowFillsTheLabelsTheDarkModeStepsRethemeAndBackReturnsOk() throws Exception {
        // With setUp's LIGHT row, the switch is off and the clock shows SECOND's title. The font
        // and text-colour rows show their defaults.
        SettingsActivity a = settings();
        assertFalse(a.darkModeSwitch.isChecked());
        assertEquals(a.getString(ClockStyle.SECOND.getTitle()), a.clockText.getText().toString());
        assertEquals(a.getString(R.string.font_default), a.fontNameText.getText().toString());
        assertEquals(color(R.color.text_light), ((ColorDrawable) a.textColorSwatch.getBackground()).getColor());

        // What the dark-mode switch's listener runs once it is checked (the listener is set in
        // onCreate, past the start).
        AppSettings.setThemeMode(ThemeMode.DARK);
        // applyMode is private and takes the mode. With DARK, it recolours the scroll background
        // and the clock text to the dark resources.
        call(a, "applyMode", ThemeMode.DARK);
        assertEquals(color(R.color.background_dark), ((ColorDrawable) a.scrollView.getBackground()).getColor());
        assertEquals(color(R.color.text_dark), a.clockText.getCurrentTextColor());

        // Editing the shared row and rebuilding shows loadSettings reading both the mode and
        // darkTextColor. The literal carries its alpha byte, as ColorDrawable.getColor returns
        // full ARGB.
        row.themeMode = ThemeMode.DARK.value();
        row.darkTextColor = 0xFF1976D2;
        a = settings();
        assertTrue(a.darkModeSwitch.isChecked());
        assertEquals(0xFF1976D2, ((ColorDrawable) a.textColorSwatch.getBackground()).getColor());

        // Back hands RESULT_OK to the main screen, which restarts the app with the new settings.
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}

/*
 * Shows and edits the app's appearance, lock and call settings. onCreate finds every row view,
 * fills the widgets from AppSettings.getSettings() and then attaches click and switch listeners.
 * Each listener either changes the shared settings object directly or opens a sub-screen with
 * startActivityForResult, and onActivityResult applies what that sub-screen returns. Theme and
 * mode changes restyle every SettingRow view that is present in the layout. onPause copies the
 * mode and switch states back and saves on a background task. initViews must run before any other
 * method, because every other method reads the view fields it assigns.
 */
package co.caldeto.dialer.activity;

import app.dao.UserSettings;
import app.store.Settings;

import util.AppUtils;
import util.AppHelper;
import util.FontStore;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import lock.LockSetupActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import strings.StringDecoder;

import settings.AppSettings;

import task.Task;
import callback.ValueCallback;

import dialog.LockMethodDialog;
import dialog.PasswordPromptDialog;
import dialog.PopupMenuHelper;

import model.AnswerMethod;
import types.ClockStyle;
import model.ColorTheme;
import model.LockMethod;
import model.SettingRow;
import model.ThemeMode;

public class SettingsActivity extends BaseActivity {

	View firstRow;
	View secondRow;
	View resetRow;
	View lockRow;
	View darkModeRow;
	View colorRow;
	View fontRow;
	View textColorRow;
	View clockRow;
	View speedDialRow;
	View answerMethodRow;
	View switchRowOne;
	View switchRowTwo;
	View switchRowThree;
	View backupRow;
	View restoreRow;
	View aboutRow;
	View shareRow;
	/**
	 * Fetched from AppSettings.getSettings() in onCreate. The reset action, the clock popup and
	 * the result handlers write their choices into it.
	 */
	UserSettings userSettings;
	SwitchButton darkModeSwitch;
	SwitchButton switchOne;
	SwitchButton switchTwo;
	SwitchButton switchThree;
	/**
	 * Holds the stored string value of the current ThemeMode rather than the enum. It is compared
	 * against ThemeMode.value() strings, set by loadSettings and the dark mode switch, and written
	 * out by saveSettings.
	 */
	private String themeName;
	/**
	 * Direct children of contentLayout whose background is a GradientDrawable, collected in
	 * onCreate. applyTheme and applyMode tint their borders with the theme color.
	 */
	List gradientViews;
	/**
	 * The rowSwitch found inside each direct child ViewGroup of contentLayout. applyTheme tints
	 * them with the accent color.
	 */
	List switchButtons;
	TextView firstRowValue;
	View colorRowSwatch;
	TextView lockStatusText;
	TextView fontNameText;
	View textColorSwatch;
	ViewGroup contentLayout;
	TextView clockText;
	TextView answerMethodText;
	ScrollView scrollView;
	/**
	 * Maps each display name to a font family string from FontStore. A null value stands for the
	 * default font, and lookups compare values both ways, so they need null-aware matching.
	 */
	LinkedHashMap fontMap;
	/**
	 * Filled in loadSettings. The text color result handler compares picked colors against these
	 * two values to tell whether the user chose the mode's default color.
	 */
	private int textColorLight;
	private int textColorDark;
	/**
	 * The clock style popup, kept so that a selection or a back press can dismiss it. It is null
	 * until the clock row is first tapped.
	 */
	PopupMenuHelper popupMenu;
	/**
	 * Despite its name, this holds the resolved text color that is shown in the text color swatch.
	 */
	private int currentBackgroundColor;
	/**
	 * When true, the save task queued by onPause skips saveSettings. The constructor starts it as
	 * false.
	 */
	boolean skipSave;

	public SettingsActivity() {
		this.skipSave = false;
	}

	/**
	 * Restyles the screen for a color theme. It sets the status bar, accent background, header and
	 * accent, then recolors each row's background and icon. Finally it tints the collected
	 * switches and gradient borders, so gradientViews and switchButtons must already exist.
	 */
	private void applyTheme(final ColorTheme colorTheme) {
		this.setStatusBarTheme(colorTheme);
		final int themeColor = colorTheme.getColor();
		((GradientDrawable) this.findViewById(IdRes.accentBackground).getBackground()).setColor(colorTheme.getColor());
		this.applyHeaderTheme(colorTheme);
		this.applyAccentForTheme(colorTheme);
		final int iconColor = AppHelper.getIconColor(colorTheme);
		for (final SettingRow settingRow : SettingRow.values()) {
			final View rowView;
			// A SettingRow whose view is not in this layout is skipped entirely.
			if ((rowView = this.findViewById(settingRow.getViewId())) == null) {
				continue;
			}
			final ThemeMode themeMode = AppUtils.findByValue(ThemeMode.values(), this.themeName);
			AppHelper.applyRowTheme(colorTheme, themeMode);
			final int rowColor = AppHelper.getRowColor(colorTheme, themeMode);
			((GradientDrawable) AppHelper.getStateDrawable(
					(StateListDrawable) rowView.getBackground(), 0)).setColor(rowColor);
			// Rows without an icon get only the background color.
			if (settingRow.getIcon() == null) {
				continue;
			}
			final ImageView imageView = rowView.findViewById(IdRes.rowIcon);
			final Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), settingRow.getIcon(), null);
			// SRC_ATOP keeps the icon's own alpha shape but replaces its colors with iconColor.
			drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
			imageView.setImageDrawable(drawable);
		}
		for (final SwitchButton switchButton : (List<SwitchButton>) this.switchButtons) {
			switchButton.setTintColor(colorTheme.getColor());
		}
		for (final View view : (List<View>) this.gradientViews) {
			AppHelper.tintBorder(
					(GradientDrawable) view.getBackground(), themeColor);
		}
	}

	/**
	 * Reapplies title and value text colors to every present row. Each row uses the mode's stored
	 * custom color, or the color resource for that mode when the custom color is null. When
	 * themeName resolves to neither LIGHT nor DARK, every row is left unchanged.
	 */
	private void refreshTextColors() {
		final ThemeMode themeMode = AppUtils.findByValue(ThemeMode.values(), this.themeName);
		for (final SettingRow settingRow : SettingRow.values()) {
			final View rowView;
			if ((rowView = this.findViewById(settingRow.getViewId())) == null) {
				continue;
			}
			final TextView textView = rowView.findViewById(IdRes.rowTitle);
			final TextView valueText = rowView.findViewById(IdRes.rowValue);
			if (themeMode.equals(ThemeMode.LIGHT)) {
				final Integer lightTextColor = this.userSettings.lightTextColor;
				if (lightTextColor == null) {
					textView.setTextColor(ContextCompat.getColor(this, ColorRes.textLight));
					valueText.setTextColor(ContextCompat.getColor(this, ColorRes.textLight));
				}
				else {
					textView.setTextColor(lightTextColor);
					valueText.setTextColor(this.userSettings.lightTextColor);
				}
			}
			else {
				if (!themeMode.equals(ThemeMode.DARK)) {
					continue;
				}
				final Integer darkTextColor = this.userSettings.darkTextColor;
				if (darkTextColor == null) {
					textView.setTextColor(ContextCompat.getColor(this, ColorRes.textDark));
					valueText.setTextColor(ContextCompat.getColor(this, ColorRes.textDark));
				}
				else {
					textView.setTextColor(darkTextColor);
					valueText.setTextColor(this.userSettings.darkTextColor);
				}
			}
		}
	}

	/**
	 * Restyles the screen for light or dark mode. It picks the background color, applies the
	 * per-mode text colors the same way as refreshTextColors, tints icons with the default icon
	 * color rather than a theme color, and tints borders with the stored theme's color. Both the
	 * dark mode switch and the reset action call it.
	 */
	private void applyMode(final ThemeMode themeMode) {
		this.applyTheme();
		int backgroundColor;
		if (themeMode.equals(ThemeMode.LIGHT)) {
			backgroundColor = ContextCompat.getColor(this, ColorRes.backgroundLight);
		}
		else if (themeMode.equals(ThemeMode.DARK)) {
			backgroundColor = ContextCompat.getColor(this, ColorRes.backgroundDark);
		}
		else {
			// A mode other than LIGHT or DARK gets -1 for both backgrounds.
			backgroundColor = -1;
		}
		// The theme color is read from AppSettings here, not passed in, so AppSettings must
		// already hold the current theme.
		final int themeColor = AppSettings.getColorTheme().getColor();
		this.scrollView.setBackgroundColor(backgroundColor);
		this.contentLayout.setBackgroundColor(backgroundColor);
		final int iconColor = AppHelper.getDefaultIconColor();
		for (final SettingRow settingRow : SettingRow.values()) {
			final View rowView;
			if ((rowView = this.findViewById(settingRow.getViewId())) == null) {
				continue;
			}
			final TextView textView = rowView.findViewById(IdRes.rowTitle);
			final TextView valueText = rowView.findViewById(IdRes.rowValue);
			if (themeMode.equals(ThemeMode.LIGHT)) {
				final Integer lightTextColor = this.userSettings.lightTextColor;
				if (lightTextColor == null) {
					textView.setTextColor(ContextCompat.getColor(this, ColorRes.textLight));
					valueText.setTextColor(ContextCompat.getColor(this, ColorRes.textLight));
				}
				else {
					textView.setTextColor(lightTextColor);
					valueText.setTextColor(this.userSettings.lightTextColor);
				}
			}
			else if (themeMode.equals(ThemeMode.DARK)) {
				final Integer darkTextColor = this.userSettings.darkTextColor;
				if (darkTextColor == null) {
					textView.setTextColor(ContextCompat.getColor(this, ColorRes.textDark));
					valueText.setTextColor(ContextCompat.getColor(this, ColorRes.textDark));
				}
				else {
					textView.setTextColor(darkTextColor);
					valueText.setTextColor(this.userSettings.darkTextColor);
				}
			}
			if (settingRow.getIcon() == null) {
				continue;
			}
			final ImageView imageView = rowView.findViewById(IdRes.rowIcon);
			final Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), settingRow.getIcon(), null);
			drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
			imageView.setImageDrawable(drawable);
		}
		for (final View view : (List<View>) this.gradientViews) {
			AppHelper.tintBorder(
					(GradientDrawable) view.getBackground(), themeColor);
		}
	}

	/**
	 * Copies the stored settings into the widgets. onCreate calls it before the dark mode listener
	 * is attached, so the setChecked calls on that first run trigger no restyling. The reset
	 * action calls it again afterwards to show the cleared values.
	 */
	private void loadSettings() {
		final UserSettings settings = AppSettings.getSettings();
		this.textColorLight = ContextCompat.getColor(this, ColorRes.textLight);
		this.textColorDark = ContextCompat.getColor(this, ColorRes.textDark);
		this.themeName = settings.themeMode;
		final ThemeMode themeMode = AppUtils.findByValue(ThemeMode.values(), settings.themeMode);
		// A mode other than LIGHT or DARK leaves the switch as it is.
		if (themeMode.equals(ThemeMode.LIGHT)) {
			this.darkModeSwitch.setChecked(false);
		}
		else if (themeMode.equals(ThemeMode.DARK)) {
			this.darkModeSwitch.setChecked(true);
		}
		this.colorRowSwatch.setBackgroundColor(AppSettings.getColorTheme().getColor());
		// Find the display name of the stored font; a null value means the default font
		final Iterator<String> iterator = (Iterator<String>) this.fontMap.keySet().iterator();
		String fontName;
		// Does a linear search for the first entry whose value matches the stored font. With
		// {"Default"→null, "Serif"→"serif"}, a stored "serif" stops at "Serif", and a stored null
		// stops at "Default". If nothing matches, the loop exits with fontName set to null.
		while (true) {
			if (!iterator.hasNext()) {
				fontName = null;
				break;
			}
			fontName = iterator.next();
			if ((this.fontMap.get(fontName) == null && settings.font == null) || (this.fontMap.get(fontName) != null && this.fontMap.get(fontName).equals(settings.font))) {
				break;
			}
		}
		if (fontName != null) {
			this.fontNameText.setText(fontName);
		}
		else {
			// An unknown stored font falls back to the default, and the label keeps its previous
			// text.
			settings.font = null;
		}
		// resolveTextColor reads from AppHelper and AppSettings, not from the local settings
		// object.
		this.currentBackgroundColor = this.resolveTextColor();
		this.textColorSwatch.setBackgroundColor(this.currentBackgroundColor);
		// The stored clock style and answer method strings are resolved to enum constants so their
		// title resources can be shown.
		final ClockStyle clockStyle = AppUtils.findByValue(ClockStyle.values(), settings.clockStyle);
		this.clockText.setText(clockStyle.getTitle());
		final AnswerMethod answerMethod = AppUtils.findByValue(AnswerMethod.values(), settings.answerMethod);
		this.answerMethodText.setText(answerMethod.getTitle());
		this.switchOne.setChecked(settings.optionOne);
		this.switchTwo.setChecked(settings.optionTwo);
		this.switchThree.setChecked(settings.optionThree);
	}

	/**
	 * Only the mode and the three option switches are copied from the screen here. Every other
	 * field is saved with whatever the object returned by AppSettings.getSettings() already holds.
	 * This method runs on the background task queued by onPause.
	 */
	private void saveSettings() {
		final UserSettings settings = AppSettings.getSettings();
		settings.themeMode = this.themeName;
		settings.optionOne = this.switchOne.isChecked();
		settings.optionTwo = this.switchTwo.isChecked();
		settings.optionThree = this.switchThree.isChecked();
		Settings.getInstance().save(settings);
	}

	/**
	 * Order of precedence: the custom color, then the mode's default text color for LIGHT or DARK,
	 * then -1 (opaque white).
	 */
	private int resolveTextColor() {
		if (AppHelper.getCustomTextColor() != null) {
			return AppHelper.getCustomTextColor();
		}
		if (AppSettings.getThemeMode().equals(ThemeMode.LIGHT)) {
			return this.textColorLight;
		}
		if (AppSettings.getThemeMode().equals(ThemeMode.DARK)) {
			return this.textColorDark;
		}
		return -1;
	}

	/**
	 * Looks up every row, and the widgets inside them, once. Several rows reuse the same child
	 * ids, such as rowValue and rowSwitch, so each child lookup is scoped to its own row view.
	 * secondRow is the only row found by a plain IdRes id rather than through SettingRow.
	 */
	@Override
	void initViews() {
		this.scrollView = this.findViewById(IdRes.settingsScroll);
		this.contentLayout = this.findViewById(IdRes.settingsContent);
		// This assigns firstRow and, in the same statement, takes that row's value text view as
		// firstRowValue.
		this.firstRowValue = (this.firstRow = this.findViewById(SettingRow.FIRST
				.getViewId())).findViewById(IdRes.rowValue);
		this.secondRow = this.findViewById(IdRes.secondRow);
		this.resetRow = this.findViewById(SettingRow.RESET.getViewId());
		this.lockRow = this.findViewById(SettingRow.LOCK
				.getViewId());
		this.darkModeRow = this.findViewById(SettingRow.DARK_MODE
				.getViewId());
		this.colorRow = this.findViewById(SettingRow.COLOR
				.getViewId());
		this.fontRow = this.findViewById(SettingRow.FONT
				.getViewId());
		this.textColorRow = this.findViewById(SettingRow.TEXT_COLOR
				.getViewId());
		this.clockRow = this.findViewById(SettingRow.CLOCK
				.getViewId());
		this.speedDialRow = this.findViewById(SettingRow.SPEED_DIAL
				.getViewId());
		this.answerMethodRow = this.findViewById(SettingRow.ANSWER_METHOD
				.getViewId());
		this.switchRowOne = this.findViewById(SettingRow.OPTION_ONE
				.getViewId());
		this.switchRowTwo = this.findViewById(SettingRow.OPTION_TWO
				.getViewId());
		this.switchRowThree = this.findViewById(SettingRow.OPTION_THREE
				.getViewId());
		// Each switch and value view is found inside its row, so identical ids in different rows
		// do not collide.
		this.darkModeSwitch = this.darkModeRow.findViewById(IdRes.rowSwitch);
		this.colorRowSwatch = this.colorRow.findViewById(IdRes.colorSwatch);
		this.lockStatusText = this.lockRow.findViewById(IdRes.rowTitle);
		this.fontNameText = this.fontRow.findViewById(IdRes.rowValue);
		this.textColorSwatch = this.textColorRow.findViewById(IdRes.colorSwatch);
		this.clockText = this.clockRow.findViewById(IdRes.rowValue);
		this.answerMethodText = this.answerMethodRow.findViewById(IdRes.rowValue);
		this.switchOne = this.switchRowOne.findViewById(IdRes.rowSwitch);
		this.switchTwo = this.switchRowTwo.findViewById(IdRes.rowSwitch);
		this.switchThree = this.switchRowThree.findViewById(IdRes.rowSwitch);
		this.backupRow = this.findViewById(SettingRow.BACKUP
				.getViewId());
		this.restoreRow = this.findViewById(SettingRow.RESTORE
				.getViewId());
		this.shareRow = this.findViewById(SettingRow.SHARE
				.getViewId());
		this.aboutRow = this.findViewById(SettingRow.ABOUT
				.getViewId());
	}

	/**
	 * Each block handles one request code passed to startActivityForResult in this class, and only
	 * on RESULT_OK. A cancelled sub-screen therefore changes nothing. On RESULT_OK, data is read
	 * without a null check.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from the color chooser. The returned value string is resolved to a ColorTheme,
		// stored globally and in userSettings, shown in the swatch and applied through applyTheme.
		if (requestCode == 32110000 && resultCode == RESULT_OK) {
			final String colorValue = data.getStringExtra(StringDecoder.decode(-4145863445273195760L));
			final ColorTheme colorTheme = AppUtils.findByValue(ColorTheme.values(), colorValue);
			AppSettings.setColorTheme(colorTheme);
			this.userSettings.colorTheme = colorTheme.value();
			this.colorRowSwatch.setBackgroundColor(colorTheme.getColor());
			this.applyTheme(colorTheme);
		}
		if (requestCode == 51100000 && resultCode == RESULT_OK) {
			// Result from the font screen, where a null extra means the default font. The label
			// loop checks every entry, so the last matching name wins, and the label stays as it
			// was if no entry matches.
			final String chosenFont = data.getStringExtra(StringDecoder.decode(-4145863462453064944L));
			this.userSettings.font = chosenFont;
			final Set<String> keySet = (Set<String>) this.fontMap.keySet();
			for (final String fontName : keySet) {
				if ((this.fontMap.get(fontName) == null && chosenFont == null) || (this.fontMap.get(fontName) != null && this.fontMap.get(fontName).equals(chosenFont))) {
					this.fontNameText.setText(fontName);
				}
			}
			final String font = this.userSettings.font;
			Typeface chosenTypeface = null;
			if (font != null) {
				// A null font leaves the typeface null, which is the default.
				chosenTypeface = Typeface.create(font, Typeface.NORMAL);
			}
			// Stores the typeface globally and then applies it to the content views right away.
			AppSettings.setTypeface(chosenTypeface);
			BaseActivity.applyTypeface(this.contentLayout, chosenTypeface);
		}
		if (requestCode == 41110000 && resultCode == RESULT_OK) {
			// Result from the text color screen. A missing extra reads as -1.
			final int textColor = data.getIntExtra(StringDecoder.decode(-4145863479632934128L), -1);
			this.textColorSwatch.setBackgroundColor(textColor);
			// The theme's default text color is stored as null
			if (textColor == this.textColorLight && this.themeName.equals(ThemeMode.LIGHT.value())) {
				AppSettings.getSettings().lightTextColor = null;
			}
			else if (textColor == this.textColorDark && this.themeName.equals(ThemeMode.DARK.value())) {
				AppSettings.getSettings().darkTextColor = null;
			}
			else {
				if (this.themeName.equals(ThemeMode.LIGHT.value())) {
					AppSettings.getSettings().lightTextColor = textColor;
				}
				else if (this.themeName.equals(ThemeMode.DARK.value())) {
					AppSettings.getSettings().darkTextColor = textColor;
				}
			}
			// Rereads the stored colors so that the row texts match the new choice.
			this.refreshTextColors();
		}
		if (requestCode == 31111000 && resultCode == RESULT_OK) {
			// Result from the answer method screen. The stored value is resolved back to an
			// AnswerMethod to show its title.
			this.userSettings.answerMethod = data.getStringExtra(StringDecoder.decode(-4145863492517836016L));
			final AnswerMethod answerMethod = AppUtils.findByValue(AnswerMethod.values(), this.userSettings.answerMethod);
			this.answerMethodText.setText(
					answerMethod.getTitle());
		}
		if (requestCode == 12121000 && resultCode == RESULT_OK) {
			// The lock setup screen returned OK. Only the label changes here, and nothing in this
			// class stores the lock itself.
			this.lockStatusText.setText(StringRes.lockOn);
		}
	}

	@Override
	public void onBackPressed() {
		// An open clock popup takes the back press first, and the screen stays open.
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
			return;
		}
		// Otherwise the caller is told RESULT_OK before onBackOrAd is called.
		setResult(RESULT_OK);
		onBackOrAd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreateThemed sets the layout, title and icon. If it finished the activity, onCreate
		// returns before any view is touched.
		onCreateThemed(savedInstanceState, LayoutRes.activitySettings, StringRes.settingsTitle, Drawables.settingsIcon);
		if (isFinishing()) return;
		initViews();
		initTheme();

		firstRowValue.setTextColor(ContextCompat.getColor(this, ColorRes.highlightText));

		// Both lists must exist before applyTheme or applyMode iterates them.
		gradientViews = new ArrayList();
		switchButtons = new ArrayList();

		fontMap = FontStore.getFonts();
		// With only one font there is nothing to choose, so the font row is hidden.
		if (fontMap.size() == 1) {
			fontRow.setVisibility(View.GONE);
		}

		// Only the direct children of contentLayout are scanned. Views nested deeper are not
		// collected unless they are inside a direct child's ViewGroup and carry the rowSwitch id.
		for (int i = 0; i < contentLayout.getChildCount(); i++) {
			View child = contentLayout.getChildAt(i);
			if (child.getBackground() instanceof GradientDrawable) {
				gradientViews.add(child);
			}
			if (child instanceof ViewGroup) {
				SwitchButton switchButton = ((ViewGroup) child).findViewById(IdRes.rowSwitch);
				if (switchButton != null) {
					switchButtons.add(switchButton);
				}
			}
		}

		userSettings = AppSettings.getSettings();

		// The lock counts as on when either a secret or a lock method is stored.
		if (AppSettings.getLockSecret() != null || AppSettings.getLockMethod() != null) {
			lockStatusText.setText(StringRes.lockOn);
		}

		// This runs before the dark mode listener is attached below, so setting the switch here
		// does not call applyMode.
		loadSettings();

		// These rows stay hidden for the whole screen, yet their click listeners are still
		// attached below.
		firstRow.setVisibility(View.GONE);
		secondRow.setVisibility(View.GONE);

		backupRow.setVisibility(View.GONE);
		findViewById(IdRes.backupDivider).setVisibility(View.GONE);
		restoreRow.setVisibility(View.GONE);
		findViewById(IdRes.restoreDivider).setVisibility(View.GONE);
		shareRow.setVisibility(View.GONE);

		firstRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingsActivity.this.startActivity(AppHelper.getFirstRowIntent());
			}
		});

		// Restores the default appearance after confirmation
		resetRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Task runs only after the user confirms. It clears the mode, font, text
				// colors and options, then reloads the widgets and applies light mode. The color
				// theme, clock style, answer method and lock are kept.
				AppUtils.showConfirmDialog(StringRes.resetTitle, StringRes.confirmQuestion, new Task() {
					public void run() {
						SettingsActivity.this.userSettings.themeMode = ThemeMode.LIGHT.value();
						SettingsActivity.this.userSettings.font = null;
						SettingsActivity.this.userSettings.lightTextColor = null;
						SettingsActivity.this.userSettings.darkTextColor = null;
						SettingsActivity.this.userSettings.optionTwo = false;
						SettingsActivity.this.userSettings.optionOne = false;
						SettingsActivity.this.userSettings.optionThree = false;
						AppSettings.setTypeface(null);
						BaseActivity.applyTypeface(SettingsActivity.this.contentLayout, null);
						// The fields are cleared before loadSettings so that the widgets show the
						// cleared values.
						SettingsActivity.this.loadSettings();
						SettingsActivity.this.applyMode(AppUtils.findByValue(
								ThemeMode.values(), SettingsActivity.this.userSettings.themeMode));
					}
				}, SettingsActivity.this);
			}
		});

		// Handles three cases: with no lock, it offers a method to choose; with a stored secret,
		// it asks for confirmation and then the password; with only a fingerprint method, it
		// removes the lock at once. Any other stored method without a secret makes a tap do
		// nothing.
		lockRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AppSettings.getLockSecret() == null && AppSettings.getLockMethod() == null) {
					showLockMethodDialog(SettingsActivity.this);
				}
				else if (AppSettings.getLockSecret() != null) {
					// Removing a secret-based lock requires entering it first
					AppUtils.showConfirmDialog(StringRes.lockOn, StringRes.confirmQuestion, new Task() {
						public void run() {
							// This removal clears three stored preference keys and all three
							// AppSettings lock fields, then updates the label.
							Runnable r = new Runnable() {
								public void run() {
									AppHelper.getPreferences().edit().remove(StringDecoder.decode(-4145855619842782448L)).apply();
									AppHelper.getPreferences().edit().remove(StringDecoder.decode(-4145855641317618928L)).apply();
									AppHelper.getPreferences().edit().remove(StringDecoder.decode(-4145855667087422704L)).apply();
									AppSettings.setLockMethod(null);
									AppSettings.setLockSecret(null);
									AppSettings.setLockState(null);
									SettingsActivity.this.lockStatusText.setText(StringRes.lockOff);
									BaseActivity.showMessage(StringRes.lockRemoved);
								}
							};
							// The removal runnable is handed to the password dialog, which decides
							// when to run it.
							new PasswordPromptDialog(r, SettingsActivity.this).show();
						}
					}, SettingsActivity.this);
				}
				else if(LockMethod.FINGERPRINT.equals(AppSettings.getLockMethod())){
					// Removing a fingerprint lock needs no password. One preference key and the
					// lock method are cleared.
					AppHelper.getPreferences().edit().remove(StringDecoder.decode(-4145849258996217072L)).apply();
					AppSettings.setLockMethod(null);
					SettingsActivity.this.lockStatusText.setText(StringRes.lockOff);
					BaseActivity.showMessage(StringRes.lockRemoved);
				}
			}
		});

		darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// The switch is read again here instead of using isChecked. The mode is then
				// written to themeName, userSettings and AppSettings.
				if (SettingsActivity.this.darkModeSwitch.isChecked()) {
					SettingsActivity.this.themeName = ThemeMode.DARK.value();
				}
				else {
					SettingsActivity.this.themeName = ThemeMode.LIGHT.value();
				}
				SettingsActivity.this.userSettings.themeMode = SettingsActivity.this.themeName;
				final ThemeMode themeMode = AppUtils.findByValue(ThemeMode.values(), SettingsActivity.this.themeName);
				// AppSettings must hold the new mode before resolveTextColor runs, because that
				// method reads the mode from AppSettings.
				AppSettings.setThemeMode(themeMode);
				SettingsActivity.this.currentBackgroundColor = SettingsActivity.this.resolveTextColor();
				SettingsActivity.this.textColorSwatch.setBackgroundColor(SettingsActivity.this.currentBackgroundColor);
				SettingsActivity.this.applyMode(themeMode);
			}
		});

		colorRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActivity.this, ColorChooserActivity.class);
				// Passes the current theme value and a flag to the chooser. The result arrives
				// under request code 32110000.
				intent.putExtra(StringDecoder.decode(-4145846454382572784L), SettingsActivity.this.userSettings.colorTheme);
				intent.putExtra(StringDecoder.decode(-4145846471562441968L), true);
				startActivityForResult(intent, 32110000);
			}
		});

		fontRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, FontActivity.class);
				// Passes the current font, which may be null for the default. The result arrives
				// under request code 51100000.
				intent.putExtra(StringDecoder.decode(-4145863428093326576L), SettingsActivity.this.userSettings.font);
				startActivityForResult(intent, 51100000);
			}
		});

		textColorRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The extra carries the color currently in effect for the mode, either the custom
				// color or the resource default. When the mode is neither LIGHT nor DARK, no extra
				// is sent.
				Integer textColor = null;
				if (themeName.equals(ThemeMode.LIGHT.value())) {
					textColor = AppSettings.getSettings().lightTextColor;
					if (textColor == null) {
						textColor = ContextCompat.getColor(SettingsActivity.this, ColorRes.textLight);
					}
				}
				else if (themeName.equals(ThemeMode.DARK.value())) {
					textColor = AppSettings.getSettings().darkTextColor;
					if (textColor == null) {
						textColor = ContextCompat.getColor(SettingsActivity.this, ColorRes.textDark);
					}
				}
				Intent intent = new Intent(SettingsActivity.this, TextColorActivity.class);
				if (textColor != null) {
					intent.putExtra(StringDecoder.decode(-4145862551919998192L), textColor);
				}
				startActivityForResult(intent, 41110000);
			}
		});

		clockRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Builds popup entries from the ClockStyle values, keyed by title text, with the
				// LinkedHashMap keeping the enum order.
				LinkedHashMap<String, Drawable> elements = new LinkedHashMap<String, Drawable>();
				for (ClockStyle clockStyle : ClockStyle.values()) {
					elements.put(getString(clockStyle.getTitle()), ContextCompat.getDrawable(
							SettingsActivity.this, clockStyle.getIcon()));
				}
				ValueCallback callback = new ValueCallback() {
					public void onValue(Object obj) {
						onSelected((String) obj);
					}

					// Maps the chosen title text back to a style. Only FIRST, SECOND and THIRD are
					// compared, so any other title leaves clockStyle unchanged but still refreshes
					// the label and dismisses the popup.
					public void onSelected(String str) {
						if (str.equals(getString(ClockStyle.FIRST.getTitle()))) {
							userSettings.clockStyle = ClockStyle.FIRST.value();
						} else if (str.equals(getString(ClockStyle.SECOND.getTitle()))) {
							userSettings.clockStyle = ClockStyle.SECOND.value();
						} else if (str.equals(getString(ClockStyle.THIRD.getTitle()))) {
							userSettings.clockStyle = ClockStyle.THIRD.value();
						}
						ClockStyle selection = AppUtils.findByValue(ClockStyle.values(),
								SettingsActivity.this.userSettings.clockStyle);
						clockText.setText(selection.getTitle());
						popupMenu.dismiss();
					}
				};
				popupMenu = new PopupMenuHelper(v, elements, callback, true, true);
				popupMenu.show();
			}
		});

		speedDialRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, SpeedDialActivity.class);
				startActivity(intent);
			}
		});

		answerMethodRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActivity.this, AnswerCallMethodActivity.class);
				intent.putExtra(StringDecoder.decode(-4145863385143653616L), SettingsActivity.this.userSettings.answerMethod);
				startActivityForResult(intent, 31111000);
			}
		});
		backupRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The backup and restore handlers are attached, but their rows were hidden above.
				pickBackupFolder();
			}
		});

		restoreRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendBackupFile();
			}
		});

		aboutRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		shareRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseActivity.shareApp(SettingsActivity.this);
			}
		});

		// Tapping a switch row toggles its switch
		final Map viewSwitchMap = new HashMap();
		viewSwitchMap.put(darkModeRow, darkModeSwitch);
		viewSwitchMap.put(switchRowOne, switchOne);
		viewSwitchMap.put(switchRowTwo, switchTwo);
		viewSwitchMap.put(switchRowThree, switchThree);

		Set<View> keys = viewSwitchMap.keySet();
		for (View view : keys) {
			// A single listener per row looks up its switch by the clicked view, so tapping
			// anywhere on the row flips that row's switch.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					SwitchButton button = (SwitchButton) viewSwitchMap.get(view);
					button.setChecked(!button.isChecked());
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The save is queued on a background task rather than run during onPause itself. It still
		// reads the switch states when it runs.
		BaseActivity.runInBackground(new Task() {
			public void run() {
				if (!skipSave) {
					saveSettings();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first two rows are hidden again whenever AppHelper reports that they should be.
		if (AppHelper.shouldHideFirstRows()) {
			firstRow.setVisibility(View.GONE);
			secondRow.setVisibility(View.GONE);
		}
	}

	/**
	 * Offers the two fixed lock methods, plus fingerprint when it is available. The chosen label
	 * is mapped back to a LockMethod. Fingerprint is enabled at once, while any other method opens
	 * the lock setup screen, whose OK result comes back under request code 12121000.
	 */
	public void showLockMethodDialog(final Activity activity) {
		final List methods = new ArrayList();
		methods.add(activity.getString(StringRes.lockMethodFirst));
		methods.add(activity.getString(StringRes.lockMethodSecond));

		// Fingerprint is offered only when the device supports it and has enrolled fingerprints
		FingerprintManager fingerprintManager = (FingerprintManager)
				activity.getSystemService(StringDecoder.decode(-4145863509697705200L));
		// Fingerprint is listed only when all four checks pass: a manager exists, the permission
		// is granted, the hardware is detected and a fingerprint is enrolled.
		if (fingerprintManager != null
				&& ContextCompat.checkSelfPermission(this, StringDecoder
				.decode(-4145863561237312752L)) == PackageManager.PERMISSION_GRANTED
				&& fingerprintManager.isHardwareDetected()
				&& fingerprintManager.hasEnrolledFingerprints()) {
			methods.add(activity.getString(StringRes.fingerprint));
		}

		new LockMethodDialog(methods, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				final LockMethod lockMethod;
				// The clicked index selects a label from methods, and the label is matched against
				// the same string resources used to build the list.
				if (methods.get(id).equals(activity.getString(StringRes.lockMethodFirst))) {
					lockMethod = LockMethod.FIRST;
				} else if (methods.get(id).equals(activity.getString(StringRes.lockMethodSecond))) {
					lockMethod = LockMethod.SECOND;
				} else if (methods.get(id).equals(activity.getString(StringRes.fingerprint))) {
					lockMethod = LockMethod.FINGERPRINT;
				} else {
					lockMethod = null;
				}
				if (LockMethod.FINGERPRINT.equals(lockMethod)) {
					// Choosing fingerprint stores the method in preferences and AppSettings,
					// records the lock date and marks the lock as on, without opening any further
					// screen.
					AppHelper.getPreferences().edit().putString(StringDecoder.decode(-4145855576893109488L),
							lockMethod.value()).apply();
					AppSettings.setLockMethod(lockMethod);
					AppSettings.setLockDate(new Date());
					SettingsActivity.this.lockStatusText.setText(StringRes.lockOn);
					AppUtils.showToast(StringRes.fingerprintEnabled);
				} else {
					Intent intent = new Intent(SettingsActivity.this, LockSetupActivity.class);
					intent.putExtra(StringDecoder.decode(-4145855598367945968L), lockMethod.value());
					startActivityForResult(intent, 12121000);
				}
			}
		}, activity.getString(StringRes.chooseLockMethod), activity).show();
	}
}

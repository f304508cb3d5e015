/*
 * Shows a phone keypad that edits a number field, searches contacts as the text changes and places
 * calls. onCreate binds views through initViews, builds the two reusable search queries and the
 * list adapter, fills the list with recently contacted entries, then wires listeners. Key clicks
 * go through insertText and insertDigits, and delete goes through deleteDigit. Each edit runs
 * updateSearch, which reuses the queries built in onCreate, so it must not run earlier. Calls go
 * through dialNumber or callSpeedDial into placeCall, and long presses on digit keys trigger speed
 * dial or voicemail.
 */
package co.caldeto.dialer.activity;

import adapter.ContactAdapter;
import strings.StringDecoder;
import app.dao.ContactEntry;
import dao.ContactFields;
import dao.GroupFields;
import app.dao.Note;
import query.ContactQuery;
import query.ContactQuery2;
import query.NoteQuery;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import settings.AppSettings;
import app.store.ContactProvider;
import app.store.EntryStore;
import store.NoteStore;
import theme.SortMode;
import model.ThemeMode;
import util.AppHelper;
import util.AppUtils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class DialActivity extends BaseActivity {

	EditText numberInput;
	/**
	 * keyFive alone is typed as View; the rest are ViewGroups because callSpeedDial casts keys to
	 * ViewGroup to read their label.
	 */
	ViewGroup deleteButton, callButton, keyOne, keyTwo, keyThree, keyFour, keySix, keySeven, keyEight, keyNine, keyStar, keyZero, keyPound;
	View keyFive;
	RecyclerView recyclerView;
	ViewGroup inputContainer;
	ImageView speedDialIcon;
	boolean hasSpeedDial;
	
	Handler handler;
	ToneGenerator toneGenerator;

	ContactAdapter contactAdapter;
	ContactQuery2 numberQuery;
	ContactQuery contactQuery;
	
	/**
	 * Removes the selection, or the character before the caret. A caret at 0 with no selection is
	 * treated as a caret at the end. Example: "1234" with the caret at 0 gives start 4 and end 0,
	 * so the last digit goes, leaving "123" with the caret at 3. A selection 1..3 in "1234" leaves
	 * "14" with the caret at 1.
	 */
	private void deleteDigit() {
		int start = numberInput.getSelectionStart();
		int end = numberInput.getSelectionEnd();
		if (start == 0 && end == 0) start = numberInput.getText().length();
		if (end > start) {
			String original = numberInput.getText().toString();
			String text = original.substring(0, start) + original.substring(end, original.length());
			numberInput.setText(text);
			numberInput.setSelection(start);
		}
		else if (start > 0) {
			int target = start - 1;
			String original = numberInput.getText().toString();
			String text = original.substring(0, start - 1) + original.substring(start, original.length());
			numberInput.setText(text);
			numberInput.setSelection(target);
		}
	}
	
	/**
	 * Reads the key's label from its first child, or from that child's first child when it is a
	 * group. The label is used as the note number to look up. The first matching note's text is
	 * the number dialed with no account. With no match, the speed-dial setup screen opens. If
	 * neither child shape matches, the lookup runs with a null number.
	 */
	private void callSpeedDial(View button) {
		ViewGroup buttonGroup = (ViewGroup) button;
		String shortcut = null;
		if (buttonGroup.getChildAt(0) instanceof ViewGroup) {
			shortcut = ((TextView) ((ViewGroup) buttonGroup.getChildAt(0)).getChildAt(0)).getText().toString();
		}
		else if (buttonGroup.getChildAt(0) instanceof TextView) {
			shortcut = ((TextView) buttonGroup.getChildAt(0)).getText().toString();
		}
		NoteQuery query = new NoteQuery();
		query.number = shortcut;
		Collection<Note> notes = NoteStore.getInstance().query(query);
		if (!notes.isEmpty()) {
			String number = notes.iterator().next().text;
			placeCall(number, null);
			return;
		}
		startActivity(new Intent(this, SpeedDialActivity.class));
	}
	
	@Override
	void initViews() {
		recyclerView = findViewById(IdRes.recyclerView);
		inputContainer = findViewById(IdRes.inputContainer);
		numberInput = findViewById(IdRes.numberInput);
		deleteButton = findViewById(IdRes.deleteButton);
		keyNine = findViewById(IdRes.keyNine);
		speedDialIcon = findViewById(IdRes.speedDialIcon);
		keyEight = findViewById(IdRes.keyEight);
		keySeven = findViewById(IdRes.keySeven);
		keySix = findViewById(IdRes.keySix);
		keyFive = findViewById(IdRes.keyFive);
		keyFour = findViewById(IdRes.keyFour);
		keyThree = findViewById(IdRes.keyThree);
		keyTwo = findViewById(IdRes.keyTwo);
		keyOne = findViewById(IdRes.keyOne);
		keyZero = findViewById(IdRes.keyZero);
		keyStar = findViewById(IdRes.keyStar);
		keyPound = findViewById(IdRes.keyPound);
		callButton = findViewById(IdRes.callButton);
	}
	
	/**
	 * Each key maps to one string; the checks are independent, but a given view matches at most
	 * one of them.
	 */
	public void insertText(View key) {
		if (key == keyOne) {
			insertDigits(StringDecoder.decode(-4145861942034642160L));
		}
		if (key == keyTwo) {
			insertDigits(StringDecoder.decode(-4145861950624576752L));
		}
		if (key == keyThree) {
			insertDigits(StringDecoder.decode(-4145861959214511344L));
		}
		if (key == keyFour) {
			insertDigits(StringDecoder.decode(-4145861967804445936L));
		}
		if (key == keyFive) {
			insertDigits(StringDecoder.decode(-4145861976394380528L));
		}
		if (key == keySix) {
			insertDigits(StringDecoder.decode(-4145861984984315120L));
		}
		if (key == keySeven) {
			insertDigits(StringDecoder.decode(-4145861993574249712L));
		}
		if (key == keyEight) {
			insertDigits(StringDecoder.decode(-4145862002164184304L));
		}
		if (key == keyNine) {
			insertDigits(StringDecoder.decode(-4145862010754118896L));
		}
		if (key == keyStar) {
			insertDigits(StringDecoder.decode(-4145862019344053488L));
		}
		if (key == keyZero) {
			insertDigits(StringDecoder.decode(-4145862027933988080L));
		}
		if (key == keyPound) {
			insertDigits(StringDecoder.decode(-4145862036523922672L));
		}
	}
	
	/**
	 * Looks up contacts matching the typed text by name or phone. The first match's account is
	 * passed as accountId, or null when nothing matches.
	 */
	public void dialNumber(String number) {
		ContactQuery2 query = new ContactQuery2();
		query.kinds = new ArrayList<>();
		query.kinds.add(ContactFields.Column.NAME.key);
		query.kinds.add(ContactFields.Column.PHONE.key);
		query.text = number;
		Collection<ContactEntry> matched = ContactProvider.getInstance().query(query);
		String accountId = !matched.isEmpty() ? matched.iterator().next().accountId : null;
		placeCall(number, accountId);
	}
	
	/**
	 * Every call path in this class funnels through here, including speed dial, which passes a
	 * null account.
	 */
	public void placeCall(String number, String accountId) {
		AppHelper.placeCall(number, accountId, this);
	}
	
	/**
	 * Trimmed empty input clears the list instead of querying. Otherwise both shared queries get
	 * the same text. Results from EntryStore come first, followed by ContactProvider results, in
	 * one list.
	 */
	void updateSearch() {
		String search = numberInput.getText().toString().trim();
		if (search.isEmpty()) {
			contactAdapter.setItems(new ArrayList<>());
			return;
		}
		numberQuery.name = search;
		contactQuery.text = search;
		Collection entries = new ArrayList<>();
		entries.addAll(EntryStore.getInstance().query(contactQuery));
		entries.addAll(ContactProvider.getInstance().query(numberQuery));
		contactAdapter.setItems(entries);
	}
	
	/**
	 * Replaces the current selection with the digits and puts the caret after them. Example: "123"
	 * with the caret at 1 plus "9" gives "1923" with the caret at 2.
	 */
	public void insertDigits(String digits) {
		int start = numberInput.getSelectionStart();
		int end = numberInput.getSelectionEnd();
		String currentNumber = numberInput.getText().toString();
		String text = currentNumber.substring(0, start) + digits + currentNumber.substring(end, currentNumber.length());
		numberInput.setText(text);
		numberInput.setSelection(start + digits.length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result from a child started with this request code closes the dialer and reports
		// RESULT_OK to its own caller.
		if (requestCode == 11140000) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyThemeMode(AppSettings.getThemeMode());
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(LayoutRes.activityDial);
		initViews();
		// Picks the list height from the screen shape. For 1080x1920, 2160 > 1920, so the height
		// is 0.34*1920 = 652 px. For 720x1600, 1440 < 1600, so it is 0.432*1600 = 691 px.
		if (AppUtils.getDisplayMetrics().widthPixels * 2 > AppUtils.getDisplayMetrics().heightPixels) {
			recyclerView.getLayoutParams().height = (int) (AppUtils.getDisplayMetrics().heightPixels * 0.34);
		}
		else {
			recyclerView.getLayoutParams().height = (int) (AppUtils.getDisplayMetrics().heightPixels * 0.432);
		}
		// Keeps the soft keyboard from opening on focus; the input container's click handler
		// toggles it instead.
		numberInput.setShowSoftInputOnFocus(false);
		AppHelper.applyFont(numberInput, AppSettings.getFont());
		handler = new Handler();
		// These two queries are kept in fields and have their text rewritten by updateSearch on
		// every edit, so they are created once here.
		numberQuery = new ContactQuery2();
		numberQuery.kinds = new ArrayList<>();
		numberQuery.kinds.add(ContactFields.Column.NAME.key);
		numberQuery.starredOnly = true;
		numberQuery.withNumber = true;
		
		contactQuery = new ContactQuery();
		contactQuery.kinds = new ArrayList<>();
		contactQuery.kinds.add(GroupFields.Column.NAME.key);
		contactQuery.starredOnly = true;
		contactQuery.withNumber = true;
		
		contactAdapter = new ContactAdapter(new ArrayList<>(), AppHelper.getCallListener(), this);
		recyclerView.setAdapter(contactAdapter);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(AppHelper.getDividerDrawable());
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (contactAdapter == null) return;
				contactAdapter.setScrollState(newState);
			}
		});
		
		int accentColor = ContextCompat.getColor(DialActivity.this, ColorRes.accent);
		// Tints the call button background's state drawables at indexes 0 and 1 with the accent
		// colour.
		Drawable drawable = AppHelper.getStateDrawable((StateListDrawable)callButton.getBackground(), 0);
		drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		drawable = AppHelper.getStateDrawable((StateListDrawable)callButton.getBackground(), 1);
		drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		int color = ContextCompat.getColor(this, ColorRes.iconOnLight);
		((ImageView)callButton.getChildAt(0)).getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		if (ThemeMode.DARK.equals(currentTheme)) {
			((ImageView)deleteButton.getChildAt(0)).getDrawable().setColorFilter(ContextCompat.getColor(this, ColorRes.iconOnDark), PorterDuff.Mode.SRC_ATOP);
			((ImageView)inputContainer.getChildAt(0)).getDrawable().setColorFilter(ContextCompat.getColor(this, ColorRes.iconOnDark), PorterDuff.Mode.SRC_ATOP);
			speedDialIcon.getDrawable().setColorFilter(ContextCompat.getColor(this, ColorRes.speedDialOnDark), PorterDuff.Mode.SRC_ATOP);
		}
		else if (ThemeMode.LIGHT.equals(currentTheme)) {
			((ImageView)deleteButton.getChildAt(0)).getDrawable().setColorFilter(ContextCompat.getColor(this, ColorRes.iconOnLight), PorterDuff.Mode.SRC_ATOP);
			((ImageView)inputContainer.getChildAt(0)).getDrawable().setColorFilter(ContextCompat.getColor(this, ColorRes.iconOnLight), PorterDuff.Mode.SRC_ATOP);
			speedDialIcon.getDrawable().setColorFilter(ContextCompat.getColor(this, ColorRes.speedDialOnLight), PorterDuff.Mode.SRC_ATOP);
		}
		// This local ContactQuery2 hides the contactQuery field and is used only for the initial
		// recent list.
		ContactQuery2 contactQuery = new ContactQuery2();
		contactQuery.visibleOnly = true;
		contactQuery.sort = SortMode.RECENT.value();
		// 30 days in milliseconds is 2,592,000,000, which exceeds int range; the 30L makes the
		// product a long.
		contactQuery.since = new Date(System.currentTimeMillis() - 30L * 24 * 3600000);
		contactQuery.kinds = new ArrayList<>();
		contactQuery.kinds.add(ContactFields.Column.NAME.key);
		Collection<ContactEntry> entries = ContactProvider.getInstance().query(contactQuery);
		for (ContactEntry entry: entries) {
			// Marks each recent entry so the adapter can tell the initial list apart from search
			// results.
			entry.highlighted = true;
		}
		contactAdapter.setItems(new ArrayList<>(entries));
		NoteQuery query = new NoteQuery();
		query.number = StringDecoder.decode(-4145861933444707568L);
		// True when a note exists under this number; in that case the speed-dial icon is made
		// invisible.
		hasSpeedDial = !NoteStore.getInstance().query(query).isEmpty();
		if (hasSpeedDial) speedDialIcon.setVisibility(View.INVISIBLE);
		Uri uri = getIntent().getData();
		// A number passed in the intent data pre-fills the field. The text watcher is added only
		// afterwards, so this pre-fill does not replace the recent list with search results.
		if (uri != null) {
			String number = uri.getSchemeSpecificPart();
			if (number != null) {
				numberInput.setText(number);
				numberInput.setSelection(number.length());
			}
		}
		numberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Guards text changes that arrive before the adapter exists.
				if (contactAdapter == null) return;
				updateSearch();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDigit();
				updateSearch();
			}
		});
		deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				numberInput.setText(StringDecoder.decode(-4145860958487131376L));
				contactAdapter.setItems(new ArrayList<>());
				// Returning false leaves the long press unconsumed, so the framework can still
				// deliver the click listener above afterwards.
				return false;
			}
		});
		inputContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				numberInput.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(StringDecoder.decode(-4145862199732679920L));
				try {
					// Calls a method on InputMethodManager by reflection and reads an int. A
					// positive value hides the keyboard; anything else shows it. Any exception
					// falls back to showing it and logs the error.
					Method method = InputMethodManager.class.getMethod(StringDecoder.decode(-4145862255567254768L), new Class[0]);
					int flag = (Integer) method.invoke(inputMethodManager);
					if (flag > 0) inputMethodManager.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
					else inputMethodManager.showSoftInput(numberInput, 0);
				}
				catch (Exception e) {
					inputMethodManager.showSoftInput(numberInput, 0);
					logger.error(StringDecoder.decode(-4145862401596142832L), e);
				}
			}
		});
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = numberInput.getText().toString();
				dialNumber(phoneNumber);
			}
		});
		View[] digits = new View[]{keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight, keyNine, keyStar, keyZero, keyPound};
		for (View key: digits) {
			// Key sound effects are turned off for the digit keys.
			key.setSoundEffectsEnabled(false);
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					insertText(key);
				}
			});
		}
		keyNine.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Without this permission, the long press is still consumed but does nothing.
				if (ContextCompat.checkSelfPermission(DialActivity.this, StringDecoder.decode(-4145846252519109872L)) != PackageManager.PERMISSION_GRANTED) {
					return true;
				}
				// Key nine dials speed dial when such a note exists. Otherwise it asks
				// TelephonyManager for the voicemail number and calls it only if it is non-blank,
				// finishing this activity afterwards.
				if (hasSpeedDial) {
					callSpeedDial(keyNine);
				}
				else {
					String number = ((TelephonyManager) getSystemService(StringDecoder.decode(-4145846407137932528L))).getVoiceMailNumber();
					if (null != number && !number.trim().isEmpty()) AppHelper.callVoicemail(number, null, new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, DialActivity.this);
				}
				return true;
			}
		});
		keyStar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				insertDigits(StringDecoder.decode(-4145846243929175280L));
				return true;
			}
		});
		// Keys one to eight long-press to speed dial. Key nine and star have their own long-press
		// handlers above.
		View[] speedKeys = new View[]{keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight};
		for (View key: speedKeys) {
			key.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					callSpeedDial(key);
					return true;
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// toneGenerator is created in onResume and released here, so it exists only while the
		// activity is resumed.
		toneGenerator.release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 90);
	}
}

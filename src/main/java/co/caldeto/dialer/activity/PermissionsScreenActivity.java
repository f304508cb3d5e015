/*
 * Walks the user through becoming the default dialer and granting the required runtime
 * permissions. It then initialises the app in the background and hands over to the activity class
 * named in the intent. The next button calls requestDefaultDialer, whose role or change-default
 * request returns through onActivityResult. requestPermissions asks for whatever is missing and is
 * entered again from onRequestPermissionsResult once everything is granted. Only a pass with
 * nothing missing runs the init chain under a progress dialog and ends in openNextScreen, which
 * replaces the task with the next activity.
 */
package co.caldeto.dialer.activity;

import util.AppHelper;
import util.AppUtils;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import strings.StringDecoder;

import logging.AppLog;
import logging.AppLogFactory;

import settings.AppSettings;

import model.ThemeMode;

import android.app.ProgressDialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionsScreenActivity extends ThemedActivity {

	static AppLog LOG = AppLogFactory.getLogger(StringDecoder.decode(-4145861911969871088L));
	
	Button nextButton;
	TelecomManager telecomManager;
	SharedPreferences prefs;
	/**
	 * Read from preferences in initScreen. When true, requestDefaultDialer skips the role request
	 * and goes straight to permissions.
	 */
	boolean skipRoleRequest;
	boolean pendingPermissionCheck = false;
	/**
	 * Resolved by name from an intent extra in initScreen. It stays null if no such class exists.
	 */
	Class nextActivity;

	void bindViews() {		
		nextButton = findViewById(IdRes.NEXT_BUTTON);
	}

	private void requestDefaultDialer() {
		int api = Build.VERSION.SDK_INT;
		// If the app is already the default dialer, or the skip flag is set, the flow goes
		// straight to permissions.
		if (!AppHelper.isDefaultDialer(this) && !skipRoleRequest) {
			// Remember the current default dialer before asking to replace it
			Set<String> defaultDialers = new HashSet<>(prefs.getStringSet(StringDecoder.decode(-4145861044386477296L), new HashSet<>()));
			defaultDialers.add(telecomManager.getDefaultDialerPackage());
			prefs.edit().putStringSet(StringDecoder.decode(-4145861074451248368L), defaultDialers).apply();
			prefs.edit().putLong(StringDecoder.decode(-4145861104516019440L), System.currentTimeMillis()).apply();
			// From Android Q the role API is used. If the role is unavailable or already held, no
			// dialog is shown and permissions are requested directly.
			if (api >= Build.VERSION_CODES.Q) {
				RoleManager roleManager = getSystemService(RoleManager.class);
				if (roleManager.isRoleAvailable(StringDecoder.decode(-4145861138875757808L)) &&
						!roleManager.isRoleHeld(StringDecoder.decode(-4145861241954972912L))) {
					Intent intent = roleManager.createRequestRoleIntent(StringDecoder.decode(-4145861345034188016L));
					startActivityForResult(intent, 1600000);
				} else requestPermissions();
			} else {
				// Before Q, an intent carrying this package's name is started with the same
				// request code, so both paths end in onActivityResult.
				Intent intent = new Intent(StringDecoder.decode(-4145861448113403120L));
				intent.putExtra(StringDecoder.decode(-4145861641386931440L), getPackageName());
				startActivityForResult(intent, 1600000);
			}
		} else {
			requestPermissions();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user declining, leaves the screen as it is until next is
		// tapped again.
		if (requestCode == 1600000 && resultCode == RESULT_OK) {
			requestPermissions();
		}
	}
	
	private void requestPermissions() {
		// Only permissions not yet granted are requested; an empty list means every one is already
		// held.
		List<String> pending = new ArrayList<>();
		for(String permission : (List<String>) AppSettings.getRequiredPermissions()) {
			if(PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, permission))
				pending.add(permission);
		}
		if (!pending.isEmpty()) {
			ActivityCompat.requestPermissions(this, pending.toArray(new String[pending.size()]), 0);
			return; // They were not already allowed
		} 
		// Not cancelable, so the user cannot dismiss it while the init steps run.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(StringRes.PLEASE_WAIT));
		progressDialog.setCancelable(false);
		progressDialog.show();
		AppHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// The init steps run in this order on the executor. An exception in one skips the
				// rest, is logged, and shows an error toast.
				try {
					AppHelper.initLogging();
					AppHelper.initDatabase();
					AppHelper.initContacts();
					AppHelper.initBilling();
					AppHelper.initAds();
				} catch (Exception ex) {
					LOG.error(StringDecoder.decode(-4145851032817710320L), ex);
					nextButton.post(new Runnable() {
						
						@Override
						public void run() {
							AppUtils.showToast(StringRes.ERROR);
						}
					});
				} finally {
					// The finally block always dismisses the dialog and opens the next screen,
					// even after a failed init. Posting through nextButton puts both on the UI
					// thread.
					nextButton.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.dismiss();
							openNextScreen();
						}
					});
				}
			}
		});
	}
	
	private void openNextScreen() {
		AppSettings.setPermissionsGranted(false);
		prefs.edit().putBoolean(StringDecoder.decode(-4145861886200067312L), true).apply();
		Intent intent = new Intent(PermissionsScreenActivity.this, nextActivity);
		// NEW_TASK with CLEAR_TASK makes the next activity the root of a fresh task, so this
		// screen cannot be returned to. EXCLUDE_FROM_RECENTS keeps that task out of recents.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requestCode and grantResults are ignored and the live permission state is checked again.
		// A single missing permission stops here with no further prompt.
		for(String permission : (List<String>) AppSettings.getRequiredPermissions()) {
			if(PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, permission))
				return;
		}
		// Everything is granted now, so requestPermissions finds nothing pending and goes on to
		// init.
		requestPermissions();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme follows the system night mode and is set before super.onCreate so that it
		// applies when the window is created.
		int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		ThemeMode mode = nightModeFlags != Configuration.UI_MODE_NIGHT_YES ? ThemeMode.LIGHT : ThemeMode.DARK;
		setTheme(mode.getStyleRes());
		applyAccents(mode);
		applyBackground(mode);
		
		// AppSettings is initialised before initScreen runs and before requestPermissions reads
		// the required permission list.
		AppSettings.init(getApplicationContext());
		
		super.onCreate(savedInstanceState);
		initScreen();
	}
	
	/** Builds the screen and reads what it needs (the work after AppSettings.init). */
	void initScreen() {
		setContentView(LayoutRes.PERMISSIONS);
		telecomManager = (TelecomManager) getSystemService(StringDecoder.decode(-4145860962782098672L));
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		skipRoleRequest = prefs.getBoolean(StringDecoder.decode(-4145860997141837040L), false);
		
		try {
			nextActivity = Class.forName(getIntent().getStringExtra(StringDecoder.decode(-4145861022911640816L)));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		bindViews();
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestDefaultDialer();
			}
		});
	}
	
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared whether or not the check was ready, so setting it once produces at
		// most one attempt.
		if (pendingPermissionCheck) {
			if (AppHelper.isPermissionCheckReady()) {
				requestPermissions();
			}
			pendingPermissionCheck = false;
		}
	}
}

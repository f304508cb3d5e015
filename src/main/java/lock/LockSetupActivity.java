/*
 * Reads the lock method from the launching intent, switches the secret fields to a numeric keypad
 * for a PIN, and wires Save and Cancel. Save validates the two entries before it stores anything,
 * and shows any problem in the error view without leaving the screen.
 */
package lock;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.Date;

import co.caldeto.dialer.R;
import model.LockMethod;
import security.PasswordHasher;
import settings.AppSettings;
import strings.StringDecoder;
import util.AppHelper;
import util.AppUtils;

/**
 * Sets up the app lock for the method SettingsActivity passes: the password (or PIN) is entered
 * twice, a hint is optional. The method, the secret's PasswordHasher hash and the hint are stored
 * through AppSettings, and the screen closes with RESULT_OK. A plain Activity: BaseActivity's
 * initViews cannot be overridden from this package.
 */
public class LockSetupActivity extends Activity {

    LockMethod method;
    EditText secretField;
    EditText confirmField;
    EditText hintField;
    TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Like every screen, it may be the first of a new process (restored after the system
        // stopped the app), so it loads the settings first.
        AppHelper.initAppEnvironment(this);
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // take its style. Reading the theme needs the settings loaded on the line above.
        setTheme(AppSettings.getThemeMode().getStyleRes());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);
        initViews();
    }

    void initViews() {
        // The method comes from an intent extra whose name StringDecoder supplies. It is matched
        // against the LockMethod values through findByValue.
        method = AppUtils.findByValue(LockMethod.values(),
                getIntent().getStringExtra(StringDecoder.decode(-4145855598367945968L)));
        secretField = findViewById(R.id.lock_secret);
        confirmField = findViewById(R.id.lock_confirm);
        hintField = findViewById(R.id.lock_hint);
        errorView = findViewById(R.id.lock_error);
        // PIN.equals(method) is false for any other method, including null, so those keep the
        // layout's input type.
        if (LockMethod.PIN.equals(method)) {
            // A PIN is typed on the numeric keypad, as the password prompt expects it.
            secretField.setInputType(InputType.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
            confirmField.setInputType(InputType.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        findViewById(R.id.lock_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        findViewById(R.id.lock_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
                // sees a cancel.
                finish();
            }
        });
    }

    void save() {
        String secret = secretField.getText().toString();
        // A blank or whitespace-only secret is rejected, but a valid secret is hashed exactly as
        // typed, spaces included. For example, " 12 " is kept with both of its spaces.
        if (secret.trim().isEmpty()) {
            showError(R.string.error_password_empty);
            return;
        }
        // The confirmation must equal the untrimmed secret character for character.
        if (!secret.equals(confirmField.getText().toString())) {
            showError(R.string.lock_mismatch);
            return;
        }
        // Hashed from the same bytes the password prompt checks.
        String hash = PasswordHasher.getInstance().hash(
                secret.getBytes(Charset.forName(StringDecoder.decode(-4145959433497294064L))));
        String hint = hintField.getText().toString().trim();
        // Settings are written only after both checks pass, so a failed attempt leaves the
        // previous lock as it was.
        AppSettings.setLockMethod(method);
        AppSettings.setLockSecret(hash);
        // A hint that is empty after trimming is stored as null rather than as an empty string.
        AppSettings.setPasswordHint(hint.isEmpty() ? null : hint);
        AppSettings.setLockDate(new Date());
        // The result is set before finish so that it reaches the caller.
        setResult(RESULT_OK);
        finish();
    }

    private void showError(int messageRes) {
        // Once shown, the error view stays visible; a later error only replaces its text.
        errorView.setText(messageRes);
        errorView.setVisibility(View.VISIBLE);
    }
}

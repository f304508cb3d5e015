/*
 * Asks the user for the app lock secret and runs the caller's onSuccess callback only when the
 * typed text verifies against the stored hash. onCreate calls BaseDialog.initialize first, and
 * every view field is read only after that call. It then tints the show/hide icons, uses a numeric
 * keyboard for PIN locks, and wires both the submit button and the keyboard's Enter/Done action to
 * checkPassword. checkPassword runs as a Task through runTask and reports errors by throwing a
 * CodeException that carries a string resource. failedAttempts lasts for the dialog's lifetime and
 * turns on the hint display.
 */
package dialog;

import co.caldeto.dialer.R;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.nio.charset.Charset;

import strings.StringDecoder;
import app.error.CodeException;
import model.LockMethod;
import model.ThemeMode;
import security.PasswordHasher;
import settings.AppSettings;
import task.Task;

public class PasswordPromptDialog extends BaseDialog {

    /**
     * Whether the entry is shown as plain text. The toggle icon flips it, and it starts false to
     * match the masking set up in onCreate.
     */
    boolean passwordVisible = false;
    EditText passwordField;
    ImageView toggleView;
    TextView errorView;
    Button submitButton;
    Button cancelButton;
    Runnable onSuccess;
    Drawable showIcon;
    Drawable hideIcon;
    /**
     * Wrong entries since this dialog was created. It is never reset, so once it reaches 3 every
     * later wrong entry also shows the hint.
     */
    int failedAttempts;
    /**
     * Read once in the constructor, so a lock-method change made while the dialog is open does not
     * change its keyboard.
     */
    LockMethod lockMethod;

    public PasswordPromptDialog(Runnable onSuccess, Context context) {
        super(context);
        this.onSuccess = onSuccess;
        lockMethod = AppSettings.getLockMethod();
    }

    /**
     * Checks the current field text inside a Task. On failure it throws CodeException so that
     * runTask can report the resource message; on success it runs onSuccess and then dismisses.
     */
    private void checkPassword() {
        runTask(new Task() {
            @Override
            public void run() {
                String pw = passwordField.getText().toString();

                // Blank or whitespace-only input is rejected before hashing and does not count as
                // a failed attempt.
                if (pw == null || pw.trim().isEmpty()) {
                    throw new CodeException(R.string.error_password_empty);
                }

                // The stored lock secret is used as the hash. The typed text is turned into bytes
                // with the charset named by the decoded constant and then checked for a match.
                if (!PasswordHasher.getInstance().withHash(AppSettings.getLockSecret())
                        .verify(pw.getBytes(Charset.forName(StringDecoder.decode(-4145959433497294064L)))).isMatch()) {
                    failedAttempts++;

                    // The hint appears only from the third failure on, and only if a hint is set.
                    // For example, after two misses only the thrown generic error is reported,
                    // while the third miss also fills errorView with the formatted hint message.
                    if (failedAttempts >= 3 && AppSettings.getPasswordHint() != null) {
                        String errorMessage = String.format(StringDecoder.decode(-4145959459267097840L), getContext().getString(R.string.error_password_incorrect_multiple_attempts), AppSettings.getPasswordHint());

                        errorView.setText(errorMessage);

                        errorView.setVisibility(View.VISIBLE);
                    }

                    throw new CodeException(R.string.error_password_incorrect);
                }

                // onSuccess runs before dismiss, so the callback executes while the dialog is
                // still showing.
                onSuccess.run();
                dismiss();
            }
        });
    }

    @Override
    protected void bindViews() {
        passwordField = findViewById(R.id.et_password);
        toggleView = findViewById(R.id.iv_show_hide);
        errorView = findViewById(R.id.tv_error);
        submitButton = findViewById(R.id.bt_submit);
        cancelButton = findViewById(R.id.bt_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, R.layout.dialog_password);

        // Autofill is switched off for the whole window on API 26 and later, where this call
        // exists; older releases skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        // mutate gives each icon its own drawable state, so the colour filters below do not tint
        // other users of the same resource.
        showIcon = getContext().getResources().getDrawable(R.drawable.ic_visibility_colour).mutate();
        hideIcon = getContext().getResources().getDrawable(R.drawable.ic_visibility_off_colour).mutate();

        // Theme modes other than DARK and LIGHT leave both icons untinted.
        if (ThemeMode.DARK.equals(AppSettings.getThemeMode())) {
            showIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_light_theme), PorterDuff.Mode.SRC_ATOP);
            hideIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_light_theme), PorterDuff.Mode.SRC_ATOP);
        } else if (ThemeMode.LIGHT.equals(AppSettings.getThemeMode())) {
            showIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_dark_theme), PorterDuff.Mode.SRC_ATOP);
            hideIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_dark_theme), PorterDuff.Mode.SRC_ATOP);
        }

        // PIN locks get a numeric keyboard with masked digits; every other lock method keeps the
        // layout's input type.
        if (LockMethod.PIN.equals(lockMethod)) {
            passwordField.setInputType(InputType.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
        }

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both a hardware Enter key and the IME Done action. Returning false lets
                // the editor's default handling run as well.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPassword();
                }

                return false;
            }
        });

        toggleView.setImageDrawable(showIcon);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;

                // Changing the transformation method moves the cursor, so the selection end is
                // saved here and restored afterwards to keep the caret in place.
                int pos = passwordField.getSelectionEnd();

                if (passwordVisible) {
                    toggleView.setImageDrawable(hideIcon);

                    passwordField.setTransformationMethod(null);
                    passwordField.setSelection(pos);
                } else {
                    toggleView.setImageDrawable(showIcon);

                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    passwordField.setSelection(pos);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPassword();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // After 250 ms, a synthetic touch down and up at (0,0) is sent to the field to focus it
        // and bring up the soft keyboard.
        passwordField.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ensure keyboard
                passwordField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                passwordField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 250);
    }

}

/*
 * Builds LockSetupActivity from a start intent naming the PIN method, without running onCreate. It
 * checks that the method is taken from the intent and that the secret field is a numeric password
 * field. It also checks that save refuses first an empty secret and then a confirmation that
 * differs, shows the matching error each time, and leaves the screen open.
 */
package lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.text.InputType;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.caldeto.dialer.R;
import model.LockMethod;
import strings.StringDecoder;

/**
 * Lock set-up past its start (which stops at hidden SQL). A matching pair goes on to the bytes of
 * a hidden charset (LockSetupActivity save, as PasswordPromptDialog.checkPassword): only what runs before is tested.
 */
@RunWith(RobolectricTestRunner.class)
public class LockSetupActivityTest {

    @Test
    public void anEmptyOrUnconfirmedSecretIsRefused() {
        Intent start = new Intent().putExtra(StringDecoder.decode(-4145855598367945968L), LockMethod.PIN.value());
        LockSetupActivity a = Robolectric.buildActivity(LockSetupActivity.class, start).get();
        a.setContentView(R.layout.activity_lock_setup);
        a.initViews();
        assertEquals(LockMethod.PIN, a.method);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                a.secretField.getInputType());

        View save = a.findViewById(R.id.lock_save);
        save.performClick();
        assertEquals(View.VISIBLE, a.errorView.getVisibility());
        assertEquals(a.getString(R.string.error_password_empty), a.errorView.getText().toString());
        // 1234 against 1243 has the same digits in a different order, so only the mismatch check
        // can refuse it.
        a.secretField.setText("1234");
        a.confirmField.setText("1243");
        save.performClick();
        assertEquals(a.getString(R.string.lock_mismatch), a.errorView.getText().toString());
        assertFalse(a.isFinishing());
    }
}

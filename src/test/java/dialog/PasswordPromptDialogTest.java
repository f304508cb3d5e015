/*
 * Sets a PIN lock through AppSettings, after planting the application as its static context, then
 * opens PasswordPromptDialog over an unstarted SettingsActivity. It checks four things: the field
 * has the numeric password input type; an empty submit toasts an error, keeps the dialog open and
 * skips the removal callback; the eye icon toggles masking; and cancel closes without removing.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.caldeto.dialer.R;
import co.caldeto.dialer.activity.SettingsActivity;
import model.LockMethod;
import security.PasswordHasher;
import settings.AppSettings;

/**
 * The password prompt that removing a lock opens. A typed entry is checked with the bytes of a
 * hidden charset (checkPassword), so only what runs before the check is tested.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordPromptDialogTest {

    @Test
    public void anEmptyEntryIsRefusedAndThePinFieldIsNumeric() throws Exception {
        // The context is planted before the lock setters below run, in the place AppSettings' own
        // setup would fill.
        Field context = AppSettings.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        AppSettings.setLockMethod(LockMethod.PIN);
        // The secret is a real hash of 1, 2, 3, 4, so there is a lock for the prompt to guard.
        AppSettings.setLockSecret(PasswordHasher.getInstance().hash(new byte[] {1, 2, 3, 4}));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).get();
        final boolean[] removed = {false};
        // The callback flags removal, and it must stay false on every path tested here.
        PasswordPromptDialog prompt = new PasswordPromptDialog(() -> removed[0] = true, settings);
        prompt.show();

        EditText field = prompt.findViewById(R.id.et_password);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, field.getInputType());
        prompt.findViewById(R.id.bt_submit).performClick();
        assertEquals(settings.getString(R.string.error_password_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(removed[0]);
        assertTrue(prompt.isShowing());

        // The first tap clears the transformation so the entry shows; the second restores password
        // masking.
        prompt.findViewById(R.id.iv_show_hide).performClick();
        assertNull(field.getTransformationMethod());
        prompt.findViewById(R.id.iv_show_hide).performClick();
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);

        prompt.findViewById(R.id.bt_cancel).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(removed[0]);
    }
}

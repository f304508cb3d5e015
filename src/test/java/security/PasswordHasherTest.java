/*
 * Checks PasswordHasher's round trip: a hash verifies only the exact bytes, not a reordering or an
 * empty entry. Hashing the same PIN twice gives different strings that each still verify. Stored
 * values must therefore be checked through verify, never by comparing strings.
 */
package security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock's hashes: what LockSetupActivity stores and PasswordPromptDialog checks against. */
@RunWith(RobolectricTestRunner.class)
public class PasswordHasherTest {

    @Test
    public void aStoredHashMatchesTheRightPasswordOnly() {
        PasswordHasher hasher = PasswordHasher.getInstance();
        byte[] pin = {1, 2, 3, 4};
        String stored = hasher.hash(pin);
        assertTrue(hasher.withHash(stored).verify(pin).isMatch());
        assertFalse(hasher.withHash(stored).verify(new byte[] {1, 2, 4, 3}).isMatch());
        assertFalse(hasher.withHash(stored).verify(new byte[0]).isMatch());

        String again = hasher.hash(pin);
        assertNotEquals(stored, again);
        assertTrue(hasher.withHash(again).verify(pin).isMatch());
    }
}

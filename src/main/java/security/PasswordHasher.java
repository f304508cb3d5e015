/*
 * Produces and checks salted, iterated SHA-256 password hashes kept as text. hash draws a fresh
 * 16-byte salt from the one shared SecureRandom, runs digest over salt and password, and joins the
 * two Base64 parts with a colon. Check splits a stored value at its first colon and rehashes the
 * candidate with the stored salt through the same digest. It then compares the result with
 * MessageDigest.isEqual, which takes the same time wherever the bytes differ, and wraps the
 * outcome in a Result.
 */
package security;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Salted password hashes: hash(password) gives "salt:hash" (Base64, SHA-256 repeated), and
 * withHash(stored).verify(password).isMatch() checks a password against such a value.
 */
public final class PasswordHasher {

    private static final PasswordHasher INSTANCE = new PasswordHasher();
    private static final int ROUNDS = 10000;
    private final SecureRandom random = new SecureRandom();

    private PasswordHasher() {
    }

    public static PasswordHasher getInstance() {
        return INSTANCE;
    }

    public String hash(byte[] password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return encode(salt) + ":" + encode(digest(salt, password));
    }

    public Check withHash(String stored) {
        return new Check(stored);
    }

    static byte[] digest(byte[] salt, byte[] password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(salt);
            byte[] result = sha.digest(password);
            // The first digest covers the salt and then the password; each of the remaining 9999
            // rounds rehashes the previous 32-byte result alone, so there are 10000 hashes in all.
            for (int i = 1; i < ROUNDS; i++) {
                result = sha.digest(result);
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** A stored "salt:hash" value to check passwords against. */
    public static final class Check {
        private final String stored;

        Check(String stored) {
            this.stored = stored;
        }

        public Result verify(byte[] password) {
            // A stored value with no colon gives split -1, and the substring call below then
            // throws.
            int split = stored.indexOf(':');
            byte[] salt = Base64.decode(stored.substring(0, split), Base64.NO_WRAP);
            byte[] expected = Base64.decode(stored.substring(split + 1), Base64.NO_WRAP);
            return new Result(MessageDigest.isEqual(expected, digest(salt, password)));
        }
    }

    /** The outcome of a check. */
    public static final class Result {
        private final boolean match;

        Result(boolean match) {
            this.match = match;
        }

        public boolean isMatch() {
            return match;
        }
    }
}

package strings;

/**
 * Stand-in for the app's string pool, by the owner's rule: the strings the code hides stay
 * hidden. It decodes nothing; every key comes back as its own number, as text.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(long key) {
        return String.valueOf(key);
    }
}

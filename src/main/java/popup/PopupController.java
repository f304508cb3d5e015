/*
 * Reports whether a stored timestamp is still unset; the read gives 0 when the key is absent.
 */
package popup;

import strings.StringDecoder;
import util.AppHelper;

/**
 * Decides whether the main screen shows its "new" badge on the menu bar.
 */
public final class PopupController {

    private PopupController() {
    }

    /** True until the menu has been opened once: MainActivity stores that time under this key. */
    public static boolean isOverlayEnabled() {
        // Any non-zero stored value makes this return false.
        return AppHelper.getPreferences().getLong(StringDecoder.decode(-4145850611910915312L), 0L) == 0L;
    }
}

/*
 * Wraps android.util.Log with a fixed tag, so callers pass only the message and, for errors and
 * warnings, a throwable.
 */
package logging;

import android.util.Log;

/**
 * A named logger over android.util.Log.
 */
public class AppLog {

    private final String tag;

    /**
     * Package-private, so loggers are obtained through AppLogFactory.
     */
    AppLog(String tag) {
        this.tag = tag;
    }

    public void error(String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void warn(String message, Throwable e) {
        Log.w(tag, message, e);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }
}

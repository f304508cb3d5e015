/*
 * Builds a new logger on every call; nothing is cached.
 */
package logging;

/**
 * Hands out loggers by name.
 */
public final class AppLogFactory {

    private AppLogFactory() {
    }

    public static AppLog getLogger(String name) {
        return new AppLog(name);
    }
}

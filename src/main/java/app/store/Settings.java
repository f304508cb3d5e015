/*
 * Holds the settings row as one shared store on the database's BookDao. It saves the row unchanged
 * and reads it back without a filter.
 */
package app.store;

import java.util.Collection;

import app.dao.BookDao;
import app.dao.Entity;
import query.BaseQuery;

/**
 * Store of the settings row (UserSettings), saved from the settings screen.
 */
public class Settings extends BaseStore {

    /**
     * Built on the first getInstance. There is no reset, so it keeps the DAO it was first given.
     */
    static Settings instance;

    public Settings(BookDao delegate) {
        super(delegate);
    }

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings(database.getBookDao());
        }
        return instance;
    }

    /** Nothing to check: the row is saved as the screen set it. */
    @Override
    public void checkItem(Entity entity) {
    }

    /** No query reads settings by field: a query returns the row. */
    @Override
    void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last) {
    }
}

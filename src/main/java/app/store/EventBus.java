/*
 * Keeps the change events that BaseStore logs, as one shared store on the database's SyncEventDao.
 * It accepts every event unchanged and adds no filter, so every query returns all rows.
 */
package app.store;

import java.util.Collection;

import dao.SyncEventDao;
import app.dao.Entity;
import query.BaseQuery;

/**
 * Store of the change events (SyncEvent) that BaseStore logs when logging is on.
 */
public class EventBus extends BaseStore {

    /**
     * The shared store, created by the first getInstance and dropped by reset.
     */
    static EventBus instance;

    public EventBus(SyncEventDao delegate) {
        super(delegate);
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus(database.getSyncEventDao());
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /** Nothing to check: every event is logged. */
    @Override
    public void checkItem(Entity entity) {
    }

    /** No query reads events by field: a query returns every event. */
    @Override
    void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last) {
    }
}

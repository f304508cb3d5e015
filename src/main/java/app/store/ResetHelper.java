/*
 * Holds the promoted-app records as one shared store on PromoRecordDao. It stores each record
 * unchanged and returns all of them for any query.
 */
package app.store;

import java.util.Collection;

import dao.PromoRecordDao;
import app.dao.Entity;
import query.BaseQuery;

/**
 * Store of the promoted apps (dao.ContactRecord) that the main screen syncs from the server.
 */
public class ResetHelper extends BaseStore {

    /**
     * The shared store. getInstance builds it on first use; after reset, the next call builds it
     * again on whatever database then holds.
     */
    static ResetHelper instance;

    public ResetHelper(PromoRecordDao delegate) {
        super(delegate);
    }

    public static ResetHelper getInstance() {
        if (instance == null) {
            instance = new ResetHelper(database.getPromoRecordDao());
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /** Nothing to check: records come from the server as they are. */
    @Override
    public void checkItem(Entity entity) {
    }

    /** AllContactsQuery has no field: a query returns every record. */
    @Override
    void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last) {
    }
}

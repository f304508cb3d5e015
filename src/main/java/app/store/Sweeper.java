/*
 * Keeps the blocked-call log as one shared store on BlockedCallEntryDao. appendFilter narrows a
 * CallLogQuery by exact number and by a text search, and always orders by date.
 * getBlockedCallCount counts one number's rows with a direct SQL query.
 */
package app.store;

import android.database.DatabaseUtils;

import java.util.Collection;

import app.dao.BlockedCallEntryDao;
import app.dao.Entity;
import query.BaseQuery;
import query.CallLogQuery;

/**
 * Store of the blocked-call log (BlockedCallEntry rows). Its SQL names the columns of
 * BlockedCallEntryDao.
 */
public class Sweeper extends BaseStore {

    static Sweeper instance;

    public Sweeper(BlockedCallEntryDao delegate) {
        super(delegate);
    }

    public static Sweeper getInstance() {
        if (instance == null) {
            instance = new Sweeper(database.getBlockedCallEntryDao());
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /** Nothing to check: every blocked call is logged. */
    @Override
    public void checkItem(Entity entity) {
    }

    /** Every row is a blocked call, so blockedOnly restricts nothing. */
    @Override
    void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last) {
        CallLogQuery q = (CallLogQuery) query;
        // Unlike the contact store, this compares the number exactly as stored, not its normalized
        // form.
        if (q.number != null) {
            conditions.add("number = ?");
            args.add(q.number);
        }
        if (q.searchText != null) {
            conditions.add("(name LIKE ? OR number LIKE ?)");
            args.add(like(q.searchText));
            args.add(like(q.searchText));
        }
        // newestFirst sorts by date descending; otherwise the oldest call comes first.
        last.add(q.newestFirst ? "date DESC" : "date");
    }

    /**
     * Runs straight on the database rather than through the DAO. It narrows the long count to int
     * and returns it boxed.
     */
    public Integer getBlockedCallCount(String number) {
        return (int) DatabaseUtils.longForQuery(database.getDatabase(),
                "SELECT COUNT(*) FROM blocked_call WHERE number = ?", new String[]{number});
    }
}

/*
 * Keeps the allowed numbers as one shared store on LookupEntryDao. checkItem sets normalizedEmail
 * from the entry's number. appendFilter matches normalized_number against
 * LookupQuery.normalizedEmail, so a caller must pass the already normalized form.
 */
package app.store;

import java.util.Collection;

import app.dao.LookupEntry;
import app.dao.LookupEntryDao;
import app.dao.Entity;
import query.BaseQuery;
import query.LookupQuery;
import util.AppUtils;

/**
 * Store of the allowed numbers (LookupEntry rows). RecordStore refuses to block a number kept
 * here. Its SQL names the columns of LookupEntryDao.
 */
public class LookupStore extends BaseStore {

    static LookupStore instance;

    public LookupStore(LookupEntryDao delegate) {
        super(delegate);
    }

    public static LookupStore getInstance() {
        if (instance == null) {
            instance = new LookupStore(database.getLookupEntryDao());
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /** Fills in the normalized number that RecordStore's duplicate check compares. */
    @Override
    public void checkItem(Entity entity) {
        LookupEntry entry = (LookupEntry) entity;
        entry.normalizedEmail = AppUtils.normalize(entry.number);
    }

    @Override
    void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last) {
        // A query that is not a LookupQuery fails this cast. No sort order is added.
        LookupQuery q = (LookupQuery) query;
        // A null value leaves the query unfiltered, so it returns every allowed number.
        if (q.normalizedEmail != null) {
            conditions.add("normalized_number = ?");
            args.add(q.normalizedEmail);
        }
    }
}

/*
 * Keeps the contact rows and turns each query it accepts into SQL conditions, their arguments and
 * a sort order. appendFilter picks a branch by the query's class. Every number filter goes through
 * appendNumber, which compares normalized forms. getInstance builds one shared store on the
 * database's CallEntryDao and keeps it until reset drops it.
 */
package app.store;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.dao.CallEntryDao;
import app.dao.Entity;
import dao.GroupFields;
import query.BaseQuery;
import query.ContactNumberQuery;
import query.ContactQuery;
import query.EntryQuery;
import util.AppUtils;

/**
 * Store of the contacts (CallEntry rows), a copy of the system contacts; the favourites are the
 * starred ones. Its SQL names the columns of CallEntryDao, which keeps each number's normalized
 * form for matching. Contacts are copied from every account, so the only account filter is the
 * default one (ContactFilters) and EntryQuery.accounts restricts nothing.
 */
public class EntryStore extends BaseStore {

    /**
     * The shared store: null until the first getInstance, and null again after reset.
     */
    static EntryStore instance;

    public EntryStore(CallEntryDao delegate) {
        super(delegate);
    }

    public static EntryStore getInstance() {
        if (instance == null) {
            instance = new EntryStore(database.getCallEntryDao());
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /** Nothing to check: any contact may be stored. */
    @Override
    public void checkItem(Entity entity) {
    }

    /**
     * Each argument is added in the same order as its '?' in conditions, so the two collections
     * must stay in step. A text search therefore adds its pattern twice, once for each
     * placeholder. Every branch ends by sorting by name, ignoring case.
     */
    @Override
    void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last) {
        if (query instanceof EntryQuery) {
            EntryQuery q = (EntryQuery) query;
            // An id of 0 means no id filter.
            if (q.id != 0) {
                conditions.add("_id = ?");
                args.add(q.id);
            }
            appendNumber(q.number, conditions, args);
            // includeAll keeps only starred rows, as starredOnly does for ContactQuery.
            if (q.includeAll) {
                conditions.add("starred = 1");
            }
            if (q.active) {
                // Drops contacts whose number is the empty string.
                conditions.add("number <> ''");
            }
            if (q.query != null) {
                conditions.add("(name LIKE ? OR number LIKE ?)");
                args.add(like(q.query));
                args.add(like(q.query));
            }
        } else if (query instanceof ContactQuery) {
            ContactQuery q = (ContactQuery) query;
            appendNumber(q.number, conditions, args);
            if (q.text != null) {
                appendText(q.kinds, q.text, conditions, args);
            }
            if (q.starredOnly) {
                conditions.add("starred = 1");
            }
            if (q.withNumber) {
                conditions.add("number <> ''");
            }
        } else {
            // Any other query is cast to ContactNumberQuery; a query of another type fails here
            // with ClassCastException.
            appendNumber(((ContactNumberQuery) query).number, conditions, args);
        }
        last.add("name COLLATE NOCASE");
    }

    /**
     * A null number adds nothing. Otherwise the number is passed through AppUtils.normalize and
     * compared with the normalized_number column.
     */
    private static void appendNumber(String number, Collection<String> conditions, Collection<Object> args) {
        if (number != null) {
            conditions.add("normalized_number = ?");
            args.add(AppUtils.normalize(number));
        }
    }

    /** The text matches when any column of kinds (GroupFields keys, the name when null) contains it. */
    private static void appendText(List<String> kinds, String text, Collection<String> conditions, Collection<Object> args) {
        StringBuilder match = new StringBuilder();
        // Builds one LIKE per column, joined with OR, with one pattern argument each. For example,
        // kinds of name and number yields "(name LIKE ? OR number LIKE ?)" and two arguments.
        for (String column : kinds != null ? kinds : Collections.singletonList(GroupFields.Column.NAME.key)) {
            match.append(match.length() == 0 ? "(" : " OR ").append(column).append(" LIKE ?");
            args.add(like(text));
        }
        conditions.add(match.append(")").toString());
    }
}

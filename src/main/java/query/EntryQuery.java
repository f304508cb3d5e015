/*
 * Holds contact filter values read by EntryStore; unset fields stay 0, null or false.
 */
package query;

import java.util.List;

/**
 * Filter for EntryStore (contacts): the favourites and groups tabs, and lookups by id or number.
 */
public class EntryQuery extends BaseQuery {

    /** A row id; 0 for any. */
    public long id;
    /**
     * A number to look up; null when unset.
     */
    public String number;
    /** ContactFilters values. */
    public List<String> accounts;
    /** Only starred contacts (the favourites tab). */
    public boolean includeAll;
    /** Only contacts with a number. */
    public boolean active;
    /** Matched against the name and the number. */
    public String query;
}

/*
 * Plain holder of call-log filter values; any field left unset keeps the Java default of 0, null
 * or false.
 */
package query;

/**
 * Filter for ContactProvider (one number's history) and Sweeper (blocked calls).
 */
public class CallLogQuery extends BaseQuery {

    /** A row id; 0 for any. */
    public long id;
    /** When set, ContactProvider fills each row's callEntry from EntryStore with it. */
    public ContactNumberQuery numberQuery;
    public String number;
    public String key;
    public boolean withDetails;
    public boolean blockedOnly;
    public boolean newestFirst;
    /** Matched against the name and the number. */
    public String searchText;
}

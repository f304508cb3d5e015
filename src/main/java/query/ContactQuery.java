/*
 * Holds filter values for two stores in one object. Each store reads only its own group of fields,
 * and unset fields stay null or false.
 */
package query;

import java.util.List;

/**
 * Filter for RecordStore (blocklist rules) and EntryStore (contacts).
 */
public class ContactQuery extends BaseQuery {

    // Read by RecordStore.
    public String name;
    public String normalizedEmail;
    public String phone;
    public String email;
    public String keyword;
    public boolean favorite;
    // Read by EntryStore: the number, and text matched against the columns in kinds (GroupFields).
    public String number;
    public String text;
    /**
     * A list of column keys; it is null when unset, so any reader needs a null check.
     */
    public List<String> kinds;
    public boolean starredOnly;
    public boolean withNumber;
    // Set by callers; no store reads them.
    public Long id;
    public String recordId;
    public boolean blockedOnly;
    public String searchText;
}

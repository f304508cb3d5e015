/*
 * Holds call-log filter values for ContactProvider; unset fields stay null, false or 0.
 */
package query;

import java.util.Date;
import java.util.List;

/**
 * Filter for ContactProvider (the app's call log).
 */
public class ContactQuery2 extends BaseQuery {

    /** Account ids; AccountFilters.Defaults.defaultFilter stands for every account. */
    public List<String> accounts;
    /** Only the latest row of each number and day. */
    public boolean visibleOnly;
    /** Also the rows of rejected and blocked calls. */
    public boolean includeHidden;
    /** Matched against the number and the contact's name. */
    public String query;
    /** ContactFields keys: what text and name are matched against. */
    public List<String> kinds;
    public String text;
    public String name;
    /** Only numbers of starred contacts. */
    public boolean starredOnly;
    public boolean withNumber;
    /** A SortMode value. */
    public String sort;
    /**
     * Stays null unless a caller sets it.
     */
    public Date since;
    /** A row id; 0 for any. */
    public long contactId;
}

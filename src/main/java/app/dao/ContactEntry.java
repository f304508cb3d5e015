/*
 * One row of the app's own call log. The fields above count are stored in call_log; count,
 * callEntry and the flags after them live only in memory and start empty on every read.
 */
package app.dao;

import java.util.Date;

/**
 * One row of the app's own call log (ContactProvider).
 */
public class ContactEntry extends Entity {

    public Long id;
    public String number;
    /**
     * Filled from number by ContactProvider.checkItem when null; call_log queries group, count and
     * delete by this value.
     */
    public String normalizedNumber;
    /** A {@link types.CallDirection} value. */
    public Integer type;
    /** In milliseconds. */
    public int duration;
    public Date date;
    /** Midnight of the call's day. */
    public Date day;
    /**
     * Compared against a query's account list in ContactProvider; may be null.
     */
    public String accountId;
    public boolean muted;
    /** Set once the row was shown on the number's history screen. */
    public boolean viewed;
    public String recordId;
    /**
     * Stored in the lookup_key column, not in a column named key.
     */
    public String key;

    /** Not stored: calls of the same number that day, the matched contact, and display flags. */
    public Integer count;
    /**
     * Set by ContactProvider.query to the first contact that matches the number, or null when none
     * does.
     */
    public CallEntry callEntry;
    public boolean loaded;
    public boolean highlighted;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }
}

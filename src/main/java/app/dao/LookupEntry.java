/*
 * One allowed number, with its normalized form kept for matching.
 */
package app.dao;

import java.util.Date;

/**
 * One allowed number (LookupStore); a number cannot be both allowed and blocked.
 */
public class LookupEntry extends Entity {

    public Long id;
    public String number;
    /**
     * Holds the normalized number; LookupEntryDao writes it to the normalized_number column.
     */
    public String normalizedEmail;
    public Date date;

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

/*
 * One row of the blocked_call table. Its date serves as the Entity date, and callCount is filled
 * only in memory.
 */
package app.dao;

import java.util.Date;

/**
 * One blocked incoming call (Sweeper).
 */
public class BlockedCallEntry extends Entity {

    public Long id;
    public String name;
    public String number;
    public Date date;
    public String accountId;

    /** Not stored: the number's blocked-call count, cached by the list. */
    public Integer callCount;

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

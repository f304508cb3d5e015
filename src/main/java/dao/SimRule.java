/*
 * Entity for one saved SIM choice: the number it applies to, the phone account id to call that
 * number with, and a date. SimRuleDao stores it.
 */
package dao;

import java.util.Date;

import app.dao.Entity;

/**
 * The SIM to call a number with, saved by "always use" (Indexer).
 */
public class SimRule extends Entity {

    public Long id;
    /** The number the rule is for: one rule per key. */
    public String key;
    /**
     * The id of the PhoneAccountHandle picked in NumberDialog.
     */
    public String accountId;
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

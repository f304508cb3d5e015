/*
 * One blocklist rule: the number is kept in email and the action in action, and updated doubles as
 * the Entity date. Equality and hashing follow the id alone, so one rule loaded twice counts as
 * the same rule.
 */
package app.dao;

import java.util.Date;

/**
 * One blocklist rule (RecordStore): the number, kept in email, and what to do with its calls.
 */
public class ContactRecord extends Entity {

    public Long id;
    public String name;
    /** The blocked number as entered. */
    public String email;
    /**
     * Kept next to email for matching.
     */
    public String normalizedEmail;
    /** A {@link app.type.CallAction} value. */
    public String action;
    public boolean favorite;
    /**
     * Not reached through getDate or setDate, so the stores' date handling leaves it alone.
     */
    public Date created;
    public Date updated;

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
        // Maps the Entity date to updated, so the stores' date filling stamps updated.
        return updated;
    }

    @Override
    public void setDate(Date date) {
        this.updated = date;
    }

    /** Records are the same rule when their ids match; a record without an id equals only itself. */
    @Override
    public boolean equals(Object o) {
        // Two unsaved records with the same email are unequal; once both have id 5 they are equal,
        // whatever their other fields.
        return this == o || o instanceof ContactRecord && id != null && id.equals(((ContactRecord) o).id);
    }

    @Override
    public int hashCode() {
        // An unsaved record hashes by identity, and its hash changes once an id is set, so it must
        // not sit in a hash set or map while it is being saved.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}

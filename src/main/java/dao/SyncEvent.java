/*
 * Entity for one change-log row: the id of the changed entity, its kind and a date. SyncEventDao
 * stores it.
 */
package dao;

import java.util.Date;

import app.dao.Entity;

/**
 * A change to an entity, logged by BaseStore when logging is on (EventBus).
 */
public class SyncEvent extends Entity {

    /** The changed entity's id: one event per entity, the latest kept. */
    public Long id;
    /** A {@link types.EntityKind} value. */
    public String type;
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

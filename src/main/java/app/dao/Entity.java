/*
 * Gives the stores one view of any stored row, through getId and setId and through getDate and
 * setDate, whatever field each subclass maps the date to. Subclasses such as ContactRecord map the
 * date to another field.
 */
package app.dao;

import java.util.Date;

/**
 * Base of the stored entities: an id and a date that the stores fill in when they are missing.
 */
public abstract class Entity {

    /** When true, an update keeps the entity's date instead of setting it to now. */
    public boolean dateSet;

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract Date getDate();

    public abstract void setDate(Date date);

    /**
     * Gives the id as text, "null" for an unsaved entity; subclasses may replace it.
     */
    public String getLabel() {
        return String.valueOf(getId());
    }
}

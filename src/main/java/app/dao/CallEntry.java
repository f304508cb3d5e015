/*
 * One contact copied from the system contacts. Only the fields above bitmap are stored; bitmap and
 * loaded belong to the list rows and start null and false.
 */
package app.dao;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * One contact, copied from the system contacts (EntryStore).
 */
public class CallEntry extends Entity {

    public Long id;
    public String name;
    public String number;
    public boolean starred;
    /**
     * Raw image bytes as stored; bitmap holds the decoded form once a row has decoded it.
     */
    public byte[] photo;
    /** A {@link model.CallType} value: the kind of the number. */
    public Integer type;
    /** The system contact's id. */
    public long contactId;
    /**
     * The Entity date, which the stores fill in when it is missing.
     */
    public Date date;

    /** Not stored: the decoded photo and the load flag of the list rows. */
    public Bitmap bitmap;
    public boolean loaded;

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

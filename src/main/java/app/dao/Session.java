package app.dao;

import java.util.Date;

public class Session extends Entity {

    public Long id;
    /**
     * The name is the only field that may be null. SessionDao binds it as NULL and reads NULL back
     * as null.
     */
    public String name;
    /** Not-null value. */
    public String token;
    /** Not-null value. */
    public String device;
    /** Not-null value. */
    public java.util.Date start;
    /** Not-null value. */
    public java.util.Date end;
    /** Not-null value. */
    public java.util.Date lastSeen;

    public Session() {
    }

    public Session(Long id, String name, String token,
                   String device, java.util.Date start, java.util.Date end,
                   java.util.Date lastSeen) {
        this.id = id;
        this.name = name;
        this.token = token;
        this.device = device;
        this.start = start;
        this.end = end;
        this.lastSeen = lastSeen;
    }
    
    /**
     * Key handling in SessionDao goes through these methods, because getId always returns null and
     * setId ignores its argument.
     */
    public Long getIdValue() {
        return this.id;
    }

    public void setIdValue(Long id) {
        this.id = id;
    }

    // The common entity accessors are not backed by this entity's fields.
    @Override
    public Long getId() {
        return null;
    }

    @Override
    public void setId(Long id) {
    }

    public String getName() {
        return this.name;
    }

    public String getToken() {
        return this.token;
    }

    public String getDevice() {
        return this.device;
    }

    /**
     * SessionDao reads start and lastSeen through getStart and getLastSeen. It never uses
     * getDate, which always returns null.
     */
    public Date getStart() {
        return this.start;
    }

    public Date getEnd() {
        return this.end;
    }

    @Override
    public Date getDate() {
        return null;
    }

    @Override
    public void setDate(Date date) {
    }

    public Date getLastSeen() {
        return this.lastSeen;
    }
    
    /**
     * The label is always null for a session.
     */
    @Override
    public String getLabel() {
        return null;
    }

}

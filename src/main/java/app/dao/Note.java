/*
 * Holds one note row, made up of an id, a name, a text and a date, and exposes it through the
 * common Entity accessors as well as its own. getId and getIdValue read the same id field, and
 * getDate and getDateValue read the same date, so either accessor in each pair gives the same
 * value; getLabel joins name and text with a fixed separator.
 */
package app.dao;

import java.util.Date;

public class Note extends Entity {

    public CallEntry owner;
    public Long id;
    /** Not-null value. */
    public String name;
    /** Not-null value. */
    public String text;
    /** Not-null value. */
    public java.util.Date date;

    public Note() {
    }

    public Note(Long id, String name, String text,
                java.util.Date date) {
        this.id = id;
        this.name = name;
        this.text = text;
        this.date = date;
    }
    
    public Long getIdValue() {
        return this.id;
    }

    public void setIdValue(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public String getText() {
        return this.text;
    }

    public Date getDateValue() {
        return this.date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Date getDate() {
        return this.date;
    }
    
    @Override
    public String getLabel() {
        return name + strings.StringDecoder.decode(-4145908886027187440L) + text;  
    }

}

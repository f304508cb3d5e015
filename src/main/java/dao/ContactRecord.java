/*
 * Plain entity holding the text fields, three images and the date of one promoted app.
 * PromoRecordDao reads and writes it column by column.
 */
package dao;

import android.graphics.Bitmap;

import java.util.Date;

import app.dao.Entity;

/**
 * One promoted app, fetched from the server and kept by ResetHelper.
 */
public class ContactRecord extends Entity {

    public Long id;
    /** The package name without its marker: one record per key. */
    public String key;
    public String title;
    public String summary;
    public String packageName;
    /**
     * The images are held in memory as bitmaps. PromoRecordDao stores them as PNG blobs and
     * decodes them back when the record is read.
     */
    public Bitmap icon;
    public Bitmap banner;
    public Bitmap logo;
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

package app.dao;

import java.util.Date;

/**
 * The one settings row. BookDao stores it: title is the theme mode, author the colour theme,
 * category the font, pages and rating the light and dark text colours, publisher the answer
 * method, format the startup tab, available, favorite and archived the three options, and
 * published the row's date.
 */
public class UserSettings extends Entity {

    public Long id;
    public String themeMode;
    public String colorTheme;
    /** Null for the default font. */
    public String font;
    /** Null for the theme's default text colour. */
    public Integer lightTextColor;
    public Integer darkTextColor;
    public String answerMethod;
    public String clockStyle;
    public boolean optionOne;
    public boolean optionTwo;
    public boolean optionThree;
    public Date date;
    /** Blocking options read by the call service; not stored. */
    public boolean rejectOnly;
    public boolean blockUnknown;
    public boolean blockShortNumbers;

    public UserSettings() {
    }

    /**
     * BookDao's readEntity calls this with values in column order.
     */
    public UserSettings(Long id, String title, String author, String category, Integer pages, Integer rating,
                        String publisher, String format, boolean available, boolean favorite, boolean archived,
                        Date published) {
        this.id = id;
        this.themeMode = title;
        this.colorTheme = author;
        this.font = category;
        this.lightTextColor = pages;
        this.darkTextColor = rating;
        this.answerMethod = publisher;
        this.clockStyle = format;
        this.optionOne = available;
        this.optionTwo = favorite;
        this.optionThree = archived;
        this.date = published;
    }

    public Long getIdValue() {
        return id;
    }

    public void setIdValue(Long id) {
        this.id = id;
    }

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

    public String getTitle() {
        return themeMode;
    }

    public String getAuthor() {
        return colorTheme;
    }

    public String getCategory() {
        return font;
    }

    public Integer getPages() {
        return lightTextColor;
    }

    public Integer getRating() {
        return darkTextColor;
    }

    public String getPublisher() {
        return answerMethod;
    }

    public String getFormat() {
        return clockStyle;
    }

    public boolean isAvailable() {
        return optionOne;
    }

    public boolean isFavorite() {
        return optionTwo;
    }

    public boolean isArchived() {
        return optionThree;
    }

    public Date getPublished() {
        return date;
    }
}

/*
 * Holds the app's single settings row. The twelve stored fields go to BookDao in declared order,
 * and its readEntity rebuilds them through the long constructor. The three blocking flags after
 * date are not stored: they start false on every read and must be set again by whoever fills them.
 */
package app.dao;

import java.util.Date;

/**
 * The one settings row. BookDao stores it, one column per stored field in the order declared
 * here: the theme mode, the colour theme, the font, the light and dark text colours, the answer
 * method, the startup tab, the three options and the row's date.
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
    /**
     * Stored as booleans in declared order, after clockStyle and before date.
     */
    public boolean optionOne;
    public boolean optionTwo;
    public boolean optionThree;
    public Date date;
    /** Blocking options read by the call service; not stored. */
    public boolean rejectOnly;
    public boolean blockUnknown;
    public boolean blockShortNumbers;

    /**
     * Leaves every field null or false; used when no stored row exists yet or when a row is built
     * field by field.
     */
    public UserSettings() {
    }

    /**
     * BookDao's readEntity calls this with values in column order.
     */
    public UserSettings(Long id, String themeMode, String colorTheme, String font, Integer lightTextColor,
                        Integer darkTextColor, String answerMethod, String clockStyle, boolean optionOne,
                        boolean optionTwo, boolean optionThree, Date date) {
        this.id = id;
        this.themeMode = themeMode;
        this.colorTheme = colorTheme;
        this.font = font;
        this.lightTextColor = lightTextColor;
        this.darkTextColor = darkTextColor;
        this.answerMethod = answerMethod;
        this.clockStyle = clockStyle;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.date = date;
    }

    /**
     * Reads the same id field as getId; setIdValue and setId are interchangeable.
     */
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

    public String getThemeMode() {
        return themeMode;
    }

    public String getColorTheme() {
        return colorTheme;
    }

    public String getFont() {
        return font;
    }

    public Integer getLightTextColor() {
        return lightTextColor;
    }

    public Integer getDarkTextColor() {
        return darkTextColor;
    }

    public String getAnswerMethod() {
        return answerMethod;
    }

    public String getClockStyle() {
        return clockStyle;
    }

    public boolean isOptionOne() {
        return optionOne;
    }

    public boolean isOptionTwo() {
        return optionTwo;
    }

    public boolean isOptionThree() {
        return optionThree;
    }
}

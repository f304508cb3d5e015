/*
 * A plain mutable holder for one menu row; every field starts as null or 0 until it is set.
 */
package actionmenu;

/**
 * One item of the ActionMenu: a title, an icon and the id its selection reports.
 */
public class ActionItem {

    private String title;
    /**
     * A drawable resource id that ActionMenu loads and tints with the theme colour.
     */
    private int icon;
    private int id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

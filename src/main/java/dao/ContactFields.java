/*
 * Names the fields a contact search is matched on, and gives each one the column key the query
 * uses.
 */
package dao;

/**
 * What ContactProvider matches a search text against: the contact's name or the number.
 */
public class ContactFields {

    public enum Column {
        NAME("name"),
        PHONE("number");

        public final String key;

        Column(String key) {
            this.key = key;
        }
    }
}

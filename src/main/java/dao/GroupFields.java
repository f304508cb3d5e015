/*
 * Lists the one field, the name, that a group search is matched on, together with its column key.
 */
package dao;

/**
 * What EntryStore matches a search text against; the key is the contact table's column.
 */
public class GroupFields {

    public enum Column {
        NAME("name");

        public final String key;

        Column(String key) {
            this.key = key;
        }
    }
}

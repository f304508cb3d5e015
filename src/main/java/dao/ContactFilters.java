/*
 * Holds the default account filter value, a wildcard string that a contact query can pass so that
 * every account matches.
 */
package dao;

/**
 * Account filters of the contacts (EntryStore): the default lets contacts of every account pass.
 */
public class ContactFilters {

    public enum Defaults {
        defaultFilter("*");

        public final String value;

        Defaults(String value) {
            this.value = value;
        }
    }
}

/*
 * Holds one named filter value, the wildcard string used as the default account filter.
 */
package dao;

/**
 * Account filters of the call log (ContactProvider): the default lets rows of every account pass.
 */
public class AccountFilters {

    public enum Defaults {
        defaultFilter("*");

        public final String value;

        Defaults(String value) {
            this.value = value;
        }
    }
}

/*
 * Carries a single normalizedEmail filter value; null when unset.
 */
package query;

/**
 * Finds allowed numbers in LookupStore.
 */
public class LookupQuery extends BaseQuery {

    public String normalizedEmail;
}

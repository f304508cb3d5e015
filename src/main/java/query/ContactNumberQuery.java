/*
 * Carries the single number to look up; null when unset.
 */
package query;

/**
 * Finds the contact of a number in EntryStore.
 */
public class ContactNumberQuery extends BaseQuery {

    public String number;
}

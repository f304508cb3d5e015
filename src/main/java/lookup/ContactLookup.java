/*
 * Plain result holder that pairs a system contact's id with a phone number.
 */
package lookup;

/**
 * A contact found in the system contacts provider: its id and the number it was found by (or its
 * first number).
 */
public class ContactLookup {

    public long contactId;
    public String number;

    public ContactLookup(long contactId, String number) {
        this.contactId = contactId;
        this.number = number;
    }
}

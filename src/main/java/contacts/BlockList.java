/*
 * Static helpers over the system contacts provider, all using the ContentResolver of
 * AppSettings.getContext(). contactIds is the shared step: it runs a PhoneLookup filter query for
 * a number and collects contact ids, optionally only the starred ones. setStarred, lookupContact
 * and remove act on those ids. findContact works from a contact id through the Phone data table,
 * and lookup resolves a Uri to a contact id before calling findContact.
 */
package contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

import lookup.ContactLookup;
import settings.AppSettings;

/**
 * Reads and changes contacts in the system contacts provider: stars a number's contacts, finds a
 * contact by number, id or Uri, and deletes a number's contacts.
 */
public final class BlockList {

    private BlockList() {
    }

    private static ContentResolver resolver() {
        return AppSettings.getContext().getContentResolver();
    }

    /** Ids of the contacts that hold this number (starred ones only when asked). */
    private static List<Long> contactIds(String number, boolean starredOnly) {
        List<Long> ids = new ArrayList<>();
        // The number is Uri-encoded into the path, so characters such as '+' or '#' reach the
        // lookup intact.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = resolver().query(uri, new String[]{PhoneLookup._ID, PhoneLookup.STARRED}, null, null, null);
        while (c.moveToNext()) {
            // Column 1 is STARRED, as the projection orders it, and 1 means starred.
            if (!starredOnly || c.getInt(1) == 1) {
                ids.add(c.getLong(0));
            }
        }
        c.close();
        return ids;
    }

    /** Stars or unstars every contact holding the number; true when one was changed. */
    public static boolean setStarred(String number, boolean starred) {
        ContentValues values = new ContentValues();
        values.put(Contacts.STARRED, starred ? 1 : 0);
        int changed = 0;
        for (long id : contactIds(number, false)) {
            // update returns the number of rows it changed, summed here over all ids; a number
            // that no contact holds gives 0 and therefore false.
            changed += resolver().update(Contacts.CONTENT_URI, values, Contacts._ID + "=?", new String[]{String.valueOf(id)});
        }
        return changed > 0;
    }

    public static ContactLookup lookupContact(String number, boolean starredOnly) {
        List<Long> ids = contactIds(number, starredOnly);
        // Only the first matching contact is returned, paired with the number as given rather than
        // as stored.
        return ids.isEmpty() ? null : new ContactLookup(ids.get(0), number);
    }

    /** The contact with this id and its first number, or null when it has no number. */
    public static ContactLookup findContact(long contactId, boolean starredOnly) {
        // The contact id is bound as an argument; starredOnly adds a fixed STARRED=1 condition.
        String where = Phone.CONTACT_ID + "=?" + (starredOnly ? " AND " + Phone.STARRED + "=1" : "");
        Cursor c = resolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, where, new String[]{String.valueOf(contactId)}, null);
        ContactLookup found = c.moveToFirst() ? new ContactLookup(contactId, c.getString(0)) : null;
        c.close();
        return found;
    }

    /** The contact of a contact or raw-contact Uri, as handed back by the contacts app. */
    public static ContactLookup lookup(Uri uri) {
        Cursor c = resolver().query(uri, null, null, null, null);
        ContactLookup found = null;
        if (c.moveToFirst()) {
            int column = c.getColumnIndex(RawContacts.CONTACT_ID);
            // Raw-contact Uris carry CONTACT_ID. Contact Uris lack it, so getColumnIndex returns
            // -1 and the contact's own _ID is read instead.
            found = findContact(c.getLong(column >= 0 ? column : c.getColumnIndex(Contacts._ID)), false);
        }
        c.close();
        return found;
    }

    /** Deletes the contacts holding the number; true when one was deleted. */
    public static boolean remove(String number) {
        int deleted = 0;
        for (long id : contactIds(number, false)) {
            // Deleting by RawContacts.CONTACT_ID removes every raw contact joined into that
            // contact.
            deleted += resolver().delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(id)});
        }
        return deleted > 0;
    }
}

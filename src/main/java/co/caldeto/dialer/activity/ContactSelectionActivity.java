/*
 * Supplies CallLogSelectionActivity with its mode extra and with the number and name of every
 * contact that EntryStore returns.
 */
package co.caldeto.dialer.activity;

import java.util.Collection;

import app.dao.CallEntry;
import app.store.EntryStore;
import query.EntryQuery;
import strings.StringDecoder;

/**
 * Picks numbers from the contacts (EntryStore) and adds them as blocklist rules, as
 * CallLogSelectionActivity does for the call log.
 */
public class ContactSelectionActivity extends CallLogSelectionActivity {

    @Override
    String modeExtra() {
        return StringDecoder.decode(-4145846518807082224L);
    }

    @Override
    void loadEntries() {
        // Uses a fresh EntryQuery with no fields set. If two contacts share a number, the entry
        // keeps the name of the later one, because put overwrites.
        for (CallEntry contact : (Collection<CallEntry>) EntryStore.getInstance().query(new EntryQuery())) {
            entries.put(contact.number, contact.name);
        }
    }
}

/*
 * Shows the active contacts of the default account filter in a RecyclerView and returns the id of
 * the one tapped. onCreate sets the layout, looks up the views, builds an EntryQuery, hands
 * EntryStore's results to a ContactAdapter bound to this activity, and refreshes the ads.
 * onContactSelected puts the id under a decoded extra key and finishes with RESULT_OK. Back leaves
 * through onBackOrAd with no result.
 */
package co.caldeto.dialer.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.blocklist.adapter.ContactAdapter;
import app.dao.CallEntry;
import app.store.EntryStore;
import co.caldeto.dialer.R;
import dao.ContactFilters;
import query.EntryQuery;
import strings.StringDecoder;

/**
 * Lists the contacts; tapping one hands its id back to MainActivity, which adds it to the
 * favourites.
 */
public class ChooseContactActivity extends BaseActivity {

    RecyclerView contactList;

    @Override
    void initViews() {
        contactList = (RecyclerView) findViewById(R.id.recycler_view);
        adContainer = findViewById(R.id.ad_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because otherwise its findViewById calls would
        // find nothing.
        setContentView(R.layout.choose_contact);
        initViews();
        // The same contacts as the main screen's groups tab.
        EntryQuery query = new EntryQuery();
        query.accounts = new ArrayList<>();
        query.accounts.add(ContactFilters.Defaults.defaultFilter.value);
        query.active = true;
        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.setAdapter(new ContactAdapter(EntryStore.getInstance().query(query), this));
        refreshAds();
    }

    @Override
    public void onBackPressed() {
        onBackOrAd();
    }

    /** Returns the chosen contact's id under the extra MainActivity reads. */
    public void onContactSelected(CallEntry entry) {
        Intent data = new Intent();
        data.putExtra(StringDecoder.decode(-4145847287606228208L), entry.id.longValue());
        setResult(RESULT_OK, data);
        // Calls finish directly, not onBackOrAd as Back does.
        finish();
    }
}

/*
 * Lists each number of the app's call log once, with its contact name when known, as a
 * multiple-choice list. loadEntries fills entries in the order ContactProvider returns rows.
 * onCreate turns entries into parallel numbers and labels lists, so a checked position indexes
 * both. On add in blocklist mode, each checked number goes through addRule. RESULT_OK is set only
 * if at least one rule was stored, and the screen closes either way.
 */
package co.caldeto.dialer.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.dao.ContactEntry;
import app.dao.ContactRecord;
import app.error.CodeException;
import app.store.ContactProvider;
import app.store.RecordStore;
import co.caldeto.dialer.R;
import model.ListMode;
import query.ContactQuery2;
import strings.StringDecoder;
import util.AppHelper;
import util.AppUtils;

/**
 * Picks numbers from the app's call log. Started by the blocklist in BLOCKLIST mode, it adds each
 * picked number as a blocklist rule and hands back RESULT_OK. ContactSelectionActivity picks from
 * the contacts the same way.
 */
public class CallLogSelectionActivity extends BaseActivity {

    ListView list;
    View addButton;
    /** Number to name (null when unknown) of each row, in list order. */
    final Map<String, String> entries = new LinkedHashMap<>();

    @Override
    void initViews() {
        list = findViewById(R.id.list);
        addButton = findViewById(R.id.add_button);
        adContainer = findViewById(R.id.ad_container);
    }

    /** The extra that carries the ListMode value. */
    String modeExtra() {
        return StringDecoder.decode(-4145846497332245744L);
    }

    /** One row per number of the call log, most recent first as the call log is ordered. */
    void loadEntries() {
        for (ContactEntry call : (Collection<ContactEntry>) ContactProvider.getInstance().query(new ContactQuery2())) {
            // Keeps the first row for each number, and a later row never replaces its name. For
            // example, a number that appears three times yields one row.
            if (!entries.containsKey(call.number)) {
                entries.put(call.number, call.callEntry != null ? call.callEntry.name : null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        initViews();
        refreshAds();

        // Any other mode, or a missing extra, makes add store nothing and just close.
        final boolean blocklist = ListMode.BLOCKLIST.value().equals(getIntent().getStringExtra(modeExtra()));
        loadEntries();
        final List<String> numbers = new ArrayList<>(entries.keySet());
        List<String> labels = new ArrayList<>();
        for (String number : numbers) {
            // The label is the name, a newline and the number, or the number alone when it has no
            // name.
            labels.add(entries.get(number) == null ? number : entries.get(number) + "\n" + number);
        }
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked positions match the indexes of numbers, because the adapter's labels
                // were built from numbers in the same order.
                SparseBooleanArray checked = list.getCheckedItemPositions();
                boolean added = false;
                for (int i = 0; i < numbers.size(); i++) {
                    if (blocklist && checked.get(i)) {
                        // |= stays true once any rule is stored, and every checked number is still
                        // tried.
                        added |= addRule(entries.get(numbers.get(i)), numbers.get(i));
                    }
                }
                if (added) {
                    setResult(RESULT_OK);
                }
                onBackOrAd();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackOrAd();
    }

    /** Stores a blocklist rule; a refused one (no number, a duplicate) shows its message instead. */
    static boolean addRule(String name, String number) {
        ContactRecord rule = new ContactRecord();
        rule.name = name;
        // The number goes into the rule's email field.
        rule.email = number;
        try {
            // insert may refuse with a CodeException, whose code selects the toast message.
            RecordStore.getInstance().insert(rule);
        } catch (CodeException e) {
            AppUtils.showToast(e.getCode());
            return false;
        }
        // Runs only after a successful insert.
        AppHelper.onNumberBlocked(rule);
        return true;
    }
}

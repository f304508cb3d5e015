/*
 * Shows all blocked calls of one number. onCreate loads the whole blocked-call log, newest first,
 * from Sweeper. showCalls finds the number of the entry with the passed id and keeps only that
 * number's calls in calls, which the adapter displays. Delete asks for confirmation, removes
 * exactly those calls and closes with RESULT_OK.
 */
package co.caldeto.dialer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.blocklist.adapter.BlockedCallDatesAdapter;
import app.dao.BlockedCallEntry;
import app.store.Sweeper;
import co.caldeto.dialer.R;
import query.CallLogQuery;
import strings.StringDecoder;
import task.Task;
import util.AppUtils;

/**
 * The blocked calls of one number, newest first, opened from a row of the blocklist's second tab
 * with that row's entry id. Delete removes them all and hands back RESULT_OK.
 */
public class BlockedCallDatesActivity extends BaseActivity {

    TextView titleText;
    View deleteButton;
    RecyclerView list;
    /**
     * The shown calls. The adapter and the delete action share this one list.
     */
    final List<BlockedCallEntry> calls = new ArrayList<>();

    @Override
    void initViews() {
        titleText = findViewById(R.id.title_text);
        deleteButton = findViewById(R.id.delete_button);
        list = findViewById(R.id.list);
        adContainer = findViewById(R.id.ad_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_call_dates);
        initViews();
        refreshAds();

        // The id is -1 when the extra is missing, which matches no entry.
        long id = getIntent().getLongExtra(StringDecoder.decode(-4145907846645101808L), -1);
        CallLogQuery query = new CallLogQuery();
        query.newestFirst = true;
        // Loads every blocked call with no number filter; the list is narrowed in memory.
        showCalls(Sweeper.getInstance().query(query), id);
    }

    /** Shows the calls of the number whose call has this id, and arms the delete button. */
    void showCalls(Collection<BlockedCallEntry> all, long id) {
        // Stays null when no entry has the id. The second loop then adds nothing, since
        // equals(null) is false, and the title shows empty.
        String number = null;
        for (BlockedCallEntry call : all) {
            if (call.id == id) {
                number = call.number;
            }
        }
        // Keeps the query's newest-first order.
        for (BlockedCallEntry call : all) {
            if (call.number.equals(number)) {
                calls.add(call);
            }
        }
        titleText.setText(number);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new BlockedCallDatesAdapter(calls, this));

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showConfirmDialog(R.string.title_dialog_delete_numbers, R.string.message_dialog_delete_numbers, new Task() {
                    @Override
                    public void run() {
                        // Deletes only the rows shown, leaving other numbers' calls in place.
                        Sweeper.getInstance().delete(calls);
                        setResult(RESULT_OK);
                        onBackOrAd();
                    }
                }, BlockedCallDatesActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackOrAd();
    }
}

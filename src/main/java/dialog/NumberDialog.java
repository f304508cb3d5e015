/*
 * Builds one radio button per call-capable phone account in onCreate, each labelled with its
 * account's label. Tapping a button saves a SimRule for that account through Indexer and closes
 * the dialog.
 */
package dialog;

import android.app.Activity;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.store.Indexer;
import co.caldeto.dialer.R;
import dao.SimRule;
import util.AppUtils;

/**
 * About one number: lists the call-capable accounts (SIMs) and stores the one picked as the
 * number's SIM rule, which calls to that number then use.
 */
public class NumberDialog extends BaseDialog {

    final String number;
    final Activity activity;
    TextView numberView;
    RadioGroup accountList;

    public NumberDialog(String number, Activity activity) {
        super(activity);
        this.number = number;
        this.activity = activity;
    }

    @Override
    protected void bindViews() {
        numberView = (TextView) findViewById(R.id.number_title);
        accountList = (RadioGroup) findViewById(R.id.number_accounts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialize runs bindViews, so numberView and accountList are set before they are used
        // below.
        super.initialize(savedInstanceState, R.layout.dialog_number);
        numberView.setText(number);
        TelecomManager telecomManager = activity.getSystemService(TelecomManager.class);
        // The account list is read each time the dialog is created, so the buttons match the
        // accounts available at that moment.
        for (final PhoneAccountHandle account : telecomManager.getCallCapablePhoneAccounts()) {
            RadioButton row = new RadioButton(activity);
            row.setText(telecomManager.getPhoneAccount(account).getLabel());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimRule rule = new SimRule();
                    // The key is the normalized number rather than the number as passed. The rule
                    // has no id, and the unique lookup_key of sim_rule replaces any rule already
                    // stored for the same key when the new one is inserted.
                    rule.key = AppUtils.normalize(number);
                    rule.accountId = account.getId();
                    Indexer.getInstance().save(rule);
                    dismiss();
                }
            });
            accountList.addView(row);
        }
    }
}

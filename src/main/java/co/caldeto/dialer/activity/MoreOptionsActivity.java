/*
 * When add_button is tapped, reads a number from number_input and passes it to
 * CallLogSelectionActivity.addRule. Only a true return sets RESULT_OK and closes the screen;
 * otherwise the screen stays open so the user can try again. Back closes with no result.
 */
package co.caldeto.dialer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import co.caldeto.dialer.R;

/**
 * Adds a blocklist rule for a number the user types, then hands back RESULT_OK.
 */
public class MoreOptionsActivity extends BaseActivity {

    EditText numberInput;
    View addButton;

    @Override
    void initViews() {
        numberInput = findViewById(R.id.number_input);
        addButton = findViewById(R.id.add_button);
        adContainer = findViewById(R.id.ad_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_options);
        initViews();
        refreshAds();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, and an empty entry becomes null, so an entry of spaces
                // alone counts as no number for addRule.
                String number = numberInput.getText().toString().trim();
                if (CallLogSelectionActivity.addRule(null, number.length() == 0 ? null : number)) {
                    setResult(RESULT_OK);
                    onBackOrAd();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackOrAd();
    }
}

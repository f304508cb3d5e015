/*
 * Subclasses call addChoice from their own initViews, once per option, to build rows in
 * choiceList, and each row carries a result Intent built in advance. A tap sets RESULT_OK with
 * that row's Intent and leaves through onBackOrAd; Back leaves the same way but sets no result.
 * super.initViews must run before any addChoice call, because it is what looks up choiceList.
 */
package co.caldeto.dialer.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import co.caldeto.dialer.R;
import res.IdRes;

/**
 * Base of the single-choice screens started for a result (colour theme, text colour, answer
 * method): a list of rows, filled by the subclass's initViews, the current one checked; a tap
 * returns the row's result and closes.
 */
abstract class ChoiceActivity extends BaseActivity {

    LinearLayout choiceList;

    @Override
    void initViews() {
        choiceList = findViewById(R.id.choice_list);
        adContainer = findViewById(IdRes.adContainer);
    }

    /** Adds a row: a colour swatch (none when color is null), a title and a check mark. */
    void addChoice(Integer color, CharSequence title, boolean checked, final Intent result) {
        // Inflated without attaching it to the list, so the addView at the end adds the row
        // exactly once, in call order, with the list's layout params.
        View row = LayoutInflater.from(this).inflate(R.layout.choice_item, choiceList, false);
        View swatch = row.findViewById(R.id.choice_swatch);
        if (color == null) {
            swatch.setVisibility(View.GONE);
        } else {
            swatch.setBackgroundColor(color);
        }
        ((TextView) row.findViewById(R.id.choice_title)).setText(title);
        ((RadioButton) row.findViewById(R.id.choice_check)).setChecked(checked);
        // The listener captures this row's own result Intent, so each row returns the Intent it
        // was given when it was added.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, result);
                onBackOrAd();
            }
        });
        choiceList.addView(row);
    }

    /** Back sets no result, so the caller keeps its value. */
    @Override
    public void onBackPressed() {
        onBackOrAd();
    }
}

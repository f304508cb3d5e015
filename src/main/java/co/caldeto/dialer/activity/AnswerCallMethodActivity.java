/*
 * Lists every AnswerMethod as a choice on the themed choice screen, with the caller's current
 * method checked.
 */
package co.caldeto.dialer.activity;

import android.content.Intent;
import android.os.Bundle;

import co.caldeto.dialer.R;
import model.AnswerMethod;
import strings.StringDecoder;

/**
 * Answer method picker, started by SettingsActivity with the current method's value; a pick
 * returns the chosen AnswerMethod.value().
 */
public class AnswerCallMethodActivity extends ChoiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateThemed(savedInstanceState, R.layout.activity_choice, R.string.answer_method_title, null);
    }

    @Override
    void initViews() {
        super.initViews();
        // The current method's value from the caller. When it is null no choice is checked, since
        // equals(null) is false.
        String current = getIntent().getStringExtra(StringDecoder.decode(-4145863385143653616L));
        // One row per method, in enum order. The row whose value equals the current one is
        // checked, and each row's intent carries that method's value.
        for (AnswerMethod method : AnswerMethod.values()) {
            addChoice(null, getString(method.getTitle()), method.value().equals(current),
                    new Intent().putExtra(StringDecoder.decode(-4145863492517836016L), method.value()));
        }
    }
}

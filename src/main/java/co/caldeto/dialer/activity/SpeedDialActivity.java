/*
 * onCreate builds nine rows, for keys 1 to 9, fills each EditText from the Note found for its
 * label, and keeps the EditTexts in numbers by label. Every onPause writes all nine back through
 * save, so edits persist whenever the screen is left or covered, with no save button. find and
 * save are static and share NoteStore. save compares the new number with the stored text, so an
 * unchanged key costs no write.
 */
package co.caldeto.dialer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.dao.Note;
import co.caldeto.dialer.R;
import query.NoteQuery;
import store.NoteStore;

/**
 * Speed dial: one number for each dial key 1-9, kept as a Note whose name is the key's label and
 * whose text is the number, which DialActivity reads back on a long press of the key.
 */
public class SpeedDialActivity extends BaseActivity {

    LinearLayout keyList;
    /**
     * A LinkedHashMap, so onPause saves the keys in the 1-to-9 order in which they were added.
     */
    final Map<String, EditText> numbers = new LinkedHashMap<>();

    @Override
    void initViews() {
        keyList = findViewById(R.id.speed_dial_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_dial);
        initViews();
        for (int key = 1; key <= 9; key++) {
            // The labels of the dial pad's keys one to nine.
            String label = String.valueOf(key);
            View row = getLayoutInflater().inflate(R.layout.speed_dial_item, keyList, false);
            ((TextView) row.findViewById(R.id.speed_dial_key)).setText(label);
            EditText number = row.findViewById(R.id.speed_dial_number);
            Note note = find(label);
            if (note != null) number.setText(note.text);
            numbers.put(label, number);
            keyList.addView(row);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (Map.Entry<String, EditText> entry : numbers.entrySet()) {
            // Trimmed first: " 555 " is stored as "555", and a key holding only spaces is deleted.
            save(entry.getKey(), entry.getValue().getText().toString().trim());
        }
    }

    static Note find(String label) {
        NoteQuery query = new NoteQuery();
        query.number = label;
        Collection<Note> notes = NoteStore.getInstance().query(query);
        // Only the first match is used; returns null when NoteStore has nothing for the label.
        return notes.isEmpty() ? null : notes.iterator().next();
    }

    /** Stores the key's number; an empty number removes the key's speed dial. */
    static void save(String label, String number) {
        Note note = find(label);
        if (number.isEmpty()) {
            if (note != null) NoteStore.getInstance().delete(note);
        } else if (note == null) {
            note = new Note();
            note.name = label;
            note.text = number;
            NoteStore.getInstance().save(note);
        } else if (!number.equals(note.text)) {
            note.text = number;
            NoteStore.getInstance().save(note);
        }
    }
}

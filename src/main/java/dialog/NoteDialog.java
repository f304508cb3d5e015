/*
 * Builds the whole note dialog in the constructor. It queries NoteStore for the given number,
 * writes every note found into one text view, and wires the save button to store the typed text as
 * a new note. The notes are read only once, so a note saved here appears only when the next dialog
 * is built.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

import app.dao.Note;
import co.caldeto.dialer.R;
import query.NoteQuery;
import store.NoteStore;

/**
 * The notes kept for one number (NoteStore rows named by the number), each with its date, and a
 * field to add one. Opened by AppHelper.showNoteDialog.
 */
public class NoteDialog {

    private final AlertDialog dialog;

    public NoteDialog(final String number, Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_note, null);
        final EditText input = view.findViewById(R.id.note_input);
        NoteQuery query = new NoteQuery();
        query.number = number;
        StringBuilder notes = new StringBuilder();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        // Each note becomes its date and time, a line break, its text and a blank line. The final
        // trim drops the last blank line, and with no notes the view is left empty.
        for (Note note : (Collection<Note>) NoteStore.getInstance().query(query)) {
            notes.append(format.format(note.date)).append('\n').append(note.text).append("\n\n");
        }
        ((TextView) view.findViewById(R.id.notes)).setText(notes.toString().trim());
        dialog = new AlertDialog.Builder(activity).setTitle(number).setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = input.getText().toString().trim();
                        // Text that is empty after trimming is not saved. The id is null, so the
                        // store gives the note a new one, and the number is kept exactly as
                        // passed.
                        if (text.length() > 0) {
                            Note note = new Note(null, number, text, new Date());
                            NoteStore.getInstance().save(note);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public void show() {
        dialog.show();
    }
}

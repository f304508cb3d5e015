/*
 * Reads and writes Note rows through the NoteDao of BaseStore's current session. The DAO is
 * fetched anew on every call, so a reopened session is picked up. query runs at once, while save
 * and delete run their DAO call inside the session's execute.
 */
package store;

import java.util.Collection;
import java.util.Date;

import app.dao.Note;
import app.dao.NoteDao;
import app.store.BaseStore;
import query.NoteQuery;

/**
 * Store of the speed-dial notes (Note rows: name is the dial key's label, text the number), over
 * NoteDao of the current session. It is not a BaseStore, so BaseStore.init does not reset it.
 */
public class NoteStore {

    static NoteStore instance;

    public static NoteStore getInstance() {
        if (instance == null) {
            instance = new NoteStore();
        }
        return instance;
    }

    private NoteDao dao() {
        return BaseStore.getSession().getNoteDao();
    }

    /** The notes whose name is the query's number (the dial key's label). */
    public Collection<Note> query(NoteQuery query) {
        // The column name is spliced into the SQL, but the number is bound to the ? parameter; a
        // null query throws before any SQL runs.
        return dao().rawQuery("WHERE \"" + NoteDao.Properties.Name.columnName + "\" = ?", query.number).list();
    }

    /** Stores the note, with the current date when it has none; it replaces the note with its id. */
    public void save(final Note note) {
        // The date is set on the caller's own object before the write, so the caller sees it too.
        if (note.date == null) {
            note.date = new Date();
        }
        BaseStore.getSession().execute(new Runnable() {
            @Override
            public void run() {
                dao().save(note);
            }
        });
    }

    public void delete(final Note note) {
        BaseStore.getSession().execute(new Runnable() {
            @Override
            public void run() {
                dao().delete(note);
            }
        });
    }
}

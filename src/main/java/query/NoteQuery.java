package query;

/**
 * Finds the speed-dial note of a dial key in NoteStore.
 */
public class NoteQuery extends BaseQuery {

    /** The dial key's label, matched against Note.name. */
    public String number;
}

/*
 * Declares the storage operations shared by every DAO. AbstractDao implements all of them over one
 * SQLite table and casts each Object to its own entity type.
 */
package orm;

import java.util.List;

/**
 * The DAO operations the stores use. Entities are passed as Object so one store can serve any DAO.
 */
public interface DataDelegate {

    /** Updates the entity's row when it has a key, inserts it otherwise. */
    void save(Object entity);

    /**
     * insert always adds a row, even when the entity already has a key; save is the method that
     * chooses between insert and update.
     */
    void insert(Object entity);

    void update(Object entity);

    void delete(Object entity);

    /**
     * Empties the table.
     */
    void deleteAll();

    /**
     * A query over the whole table: where is appended to the select statement as it is, and args
     * bind its placeholders in order.
     */
    Rows rawQuery(String where, Object... args);

    /** The result of rawQuery; the statement runs when list is called. */
    interface Rows {
        List list();
    }
}

/*
 * Immutable description of one entity column. DaoConfig stores each instance at the index given by
 * ordinal, and that index is the column's position in every statement AbstractDao builds.
 */
package orm;

/**
 * Describes one column of a DAO's table: its position, the entity field type and name, whether
 * it is the key, and the column name used in SQL.
 */
public class Property {

    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    /**
     * AbstractDao quotes columnName, not name, into its SQL.
     */
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }
}

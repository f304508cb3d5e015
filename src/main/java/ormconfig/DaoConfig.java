/*
 * Reads a DAO class's public static TABLENAME and propertiesClass by reflection, then collects
 * every static Property field of propertiesClass into an array indexed by each Property's ordinal.
 * The array order becomes the column order of AbstractDao's statements. Any reflection failure is
 * rethrown as IllegalArgumentException carrying the DAO class name.
 */
package ormconfig;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import orm.Property;

/**
 * What a DAO needs to build its statements: the database, the table name and the columns in
 * ordinal order, read from the DAO class's static TABLENAME and propertiesClass.
 */
public class DaoConfig {

    public final SQLiteDatabase db;
    public final String tablename;
    public final Property[] properties;

    public DaoConfig(SQLiteDatabase db, Class<?> daoClass) {
        this.db = db;
        try {
            // getField finds only public fields, and get(null) reads a static one; a missing field
            // throws NoSuchFieldException, which the catch below wraps.
            tablename = (String) daoClass.getField("TABLENAME").get(null);
            Class<?> propertiesClass = (Class<?>) daoClass.getField("propertiesClass").get(null);
            int count = 0;
            // The first pass only counts the fields, so the array can be sized before the second
            // pass places each property by ordinal.
            for (Field field : propertiesClass.getDeclaredFields()) {
                if (isProperty(field)) {
                    count++;
                }
            }
            properties = new Property[count];
            for (Field field : propertiesClass.getDeclaredFields()) {
                if (isProperty(field)) {
                    Property property = (Property) field.get(null);
                    // Ordinals must run from 0 to count-1 without repeats. A larger ordinal throws
                    // ArrayIndexOutOfBoundsException, and a repeated one overwrites a slot and
                    // leaves another null. Id with ordinal 0 and Name with ordinal 1 give [Id,
                    // Name], whatever order getDeclaredFields lists them in.
                    properties[property.ordinal] = property;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(daoClass.getName(), e);
        }
    }

    private static boolean isProperty(Field field) {
        return Modifier.isStatic(field.getModifiers()) && field.getType() == Property.class;
    }
}

// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: the primary-key column of a Table.
package com.lidroid.xutils.db.table;

import java.lang.reflect.Field;

/** An int/Integer/long/Long key is AUTOINCREMENT: a 0 or null key is left to SQLite on insert. */
public class Id extends Table.Mapping {

    Id(Field field, String columnName) {
        super(field, columnName, null, false);
    }

    public boolean isAutoIncrement() {
        Class<?> t = field.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    /** True when the entity's key is unset (null, or 0 for an auto-increment key). */
    public boolean isUnset(Object entity) {
        Object v = getFieldValue(entity);
        return v == null || (isAutoIncrement() && ((Number) v).longValue() == 0);
    }
}

// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: the table metadata of an entity class.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.NotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read from the annotations: @Table(name), @Id(column) (else a field named id or _id),
 * @Column(column, defaultValue), @NotNull, @Foreign(column, foreign); other non-static,
 * non-transient fields of a storable type are columns named after the field. @Finder fields are
 * kept apart (they are no columns).
 */
public class Table {
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    public final String tableName;
    public final Id id;
    public final List<Mapping> columns;
    public final List<Field> finders;

    private Table(Class<?> type) {
        com.lidroid.xutils.db.annotation.Table t = type.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
        tableName = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');
        List<Mapping> cols = new ArrayList<Mapping>();
        List<Field> finderFields = new ArrayList<Field>();
        Id key = null;
        Field fallbackKey = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
                    continue;
                }
                f.setAccessible(true);
                com.lidroid.xutils.db.annotation.Id idA = f.getAnnotation(com.lidroid.xutils.db.annotation.Id.class);
                Column colA = f.getAnnotation(Column.class);
                Foreign foreignA = f.getAnnotation(Foreign.class);
                if (f.getAnnotation(Finder.class) != null) {
                    finderFields.add(f);
                } else if (idA != null && key == null) {
                    key = new Id(f, idA.column().length() > 0 ? idA.column() : f.getName());
                } else if (foreignA != null) {
                    Mapping m = new Mapping(f, foreignA.column().length() > 0 ? foreignA.column() : f.getName(), null,
                            f.getAnnotation(NotNull.class) != null);
                    m.foreignColumn = foreignA.foreign();
                    cols.add(m);
                } else if (sqlType(f.getType()) != null) {
                    if (colA == null && fallbackKey == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                        fallbackKey = f;
                        continue;
                    }
                    String name = colA != null && colA.column().length() > 0 ? colA.column() : f.getName();
                    String def = colA != null && colA.defaultValue().length() > 0 ? colA.defaultValue() : null;
                    cols.add(new Mapping(f, name, def, f.getAnnotation(NotNull.class) != null));
                }
            }
        }
        if (key == null && fallbackKey != null) {
            key = new Id(fallbackKey, fallbackKey.getName());
        } else if (fallbackKey != null) {
            cols.add(new Mapping(fallbackKey, fallbackKey.getName(), null, false));
        }
        id = key;
        columns = Collections.unmodifiableList(cols);
        finders = Collections.unmodifiableList(finderFields);
    }

    /**
     * The db argument is ignored here, and the cache is keyed by entity class alone, so one Table
     * is shared by every database; xUtils keys this cache by database name plus class name, so
     * each database has its own Table.
     */
    public static Table get(DbUtils db, Class<?> entityType) {
        synchronized (TABLES) {
            Table table = TABLES.get(entityType);
            if (table == null) {
                table = new Table(entityType);
                if (table.id == null) {
                    throw new IllegalArgumentException(entityType.getName() + " has no @Id (or id) field");
                }
                TABLES.put(entityType, table);
            }
            return table;
        }
    }

    /** The key column, then the other columns. */
    public List<Mapping> allColumns() {
        List<Mapping> all = new ArrayList<Mapping>();
        all.add(id);
        all.addAll(columns);
        return all;
    }

    public Mapping findColumn(String columnName) {
        for (Mapping m : allColumns()) {
            if (m.getColumnName().equals(columnName)) {
                return m;
            }
        }
        return null;
    }

    /** SQLite type of a storable Java type, or null when the type is not stored. */
    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        } else if (t == String.class) {
            return "TEXT";
        } else if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /** One stored field: its column, DEFAULT, NOT NULL, and for a @Foreign field the referenced column. */
    public static class Mapping {
        public final Field field;
        private final String columnName;
        public final String defaultValue;
        public final boolean notNull;
        /** Set for a @Foreign field: the column of the referenced entity whose value is stored. */
        public String foreignColumn;

        Mapping(Field field, String columnName, String defaultValue, boolean notNull) {
            this.field = field;
            this.columnName = columnName;
            this.defaultValue = defaultValue;
            this.notNull = notNull;
        }

        public String getColumnName() {
            return columnName;
        }

        public Object getFieldValue(Object entity) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public void setFieldValue(Object entity, Object value) {
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The Java type whose value lands in the column (for a @Foreign field, the referenced column's type). */
        public Class<?> storedType() {
            if (foreignColumn != null) {
                // Passing null as the database works in this stub only because get ignores its db
                // argument.
                Mapping ref = get(null, field.getType()).findColumn(foreignColumn);
                if (ref == null) {
                    throw new IllegalArgumentException(field.getType().getName() + " has no column " + foreignColumn);
                }
                return ref.storedType();
            }
            return field.getType();
        }

        public String sqlType() {
            return Table.sqlType(storedType());
        }

        /** The column value of the entity's field: Long, Double, String, byte[] or null. */
        public Object getColumnValue(Object entity) {
            Object v = getFieldValue(entity);
            if (v != null && foreignColumn != null) {
                return get(null, field.getType()).findColumn(foreignColumn).getColumnValue(v);
            }
            return toColumnValue(v);
        }

        /** Turns a Java value into what SQLite stores for it. */
        public static Object toColumnValue(Object v) {
            if (v instanceof Boolean) {
                return ((Boolean) v) ? 1L : 0L;
            } else if (v instanceof Date) {
                return ((Date) v).getTime();
            } else if (v instanceof Float || v instanceof Double) {
                return ((Number) v).doubleValue();
            } else if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            return v;
        }
    }
}

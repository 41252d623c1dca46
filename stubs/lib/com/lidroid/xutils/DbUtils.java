// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: DbUtils, a small ORM over android.database.sqlite.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.FinderLazyLoader;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Id;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entities are mapped by {@link Table}; each table is created (CREATE TABLE IF NOT EXISTS) the first
 * time an entity class is used. Every value goes into the SQL as a bound argument.
 */
public class DbUtils {
    private static final String TAG = "DbUtils";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private final Set<String> createdTables = new HashSet<String>();
    private boolean allowTransaction = false;
    private boolean debug = false;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** One instance per database file, shared by every caller with the same DaoConfig name. */
    public static DbUtils create(DaoConfig daoConfig) {
        synchronized (INSTANCES) {
            String path = daoConfig.context.getDatabasePath(daoConfig.dbName).getAbsolutePath();
            DbUtils db = INSTANCES.get(path);
            if (db == null || !db.database.isOpen()) {
                SQLiteDatabase sqlite = daoConfig.context.openOrCreateDatabase(daoConfig.dbName, Context.MODE_PRIVATE, null);
                // A changed version is only recorded here, and DaoConfig has no upgrade listener.
                // xUtils 2 calls the DbUpgradeListener on a version change or, without one, drops
                // every table.
                if (sqlite.getVersion() != daoConfig.dbVersion) {
                    sqlite.setVersion(daoConfig.dbVersion);
                }
                db = new DbUtils(sqlite);
                INSTANCES.put(path, db);
            }
            return db;
        }
    }

    /** saveAll and deleteAll run in one transaction when allowed. */
    public void configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    /** Logs each SQL statement. */
    public void configDebug(boolean debug) {
        this.debug = debug;
    }

    public void save(Object entity) throws DbException {
        insert(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, false);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** Replaces the row with the entity's key when the key is set; otherwise inserts a new row. */
    public void saveOrUpdate(Object entity) throws DbException {
        Table table = table(entity.getClass());
        insert(entity, !table.id.isUnset(entity));
    }

    /** Deletes the row with the entity's key (nothing when the key is unset). */
    public void delete(Object entity) throws DbException {
        Table table = table(entity.getClass());
        if (table.id.isUnset(entity)) {
            return;
        }
        execute("DELETE FROM " + WhereBuilder.quote(table.tableName) + " WHERE "
                + WhereBuilder.quote(table.id.getColumnName()) + " = ?", table.id.getColumnValue(entity));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table table = table(entityType);
        String sql = "DELETE FROM " + WhereBuilder.quote(table.tableName);
        Object[] args = new Object[0];
        if (whereBuilder != null && whereBuilder.toSql().length() > 0) {
            sql += " WHERE " + whereBuilder.toSql();
            args = whereBuilder.getArgs().toArray();
        }
        execute(sql, args);
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table table = table(entityType);
        return findFirst(Selector.from(entityType).where(table.id.getColumnName(), "=", idValue));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        // table() creates a missing table, so findAll gives an empty list here. xUtils 2 returns
        // null when the entity's table does not exist yet.
        Table table = table(type);
        String sql = "SELECT * FROM " + WhereBuilder.quote(table.tableName) + selector.toSqlTail();
        List<Object> args = selector.getWhere() == null ? new ArrayList<Object>() : selector.getWhere().getArgs();
        List<T> result = new ArrayList<T>();
        Cursor cursor = query(sql, args.toArray());
        try {
            while (cursor.moveToNext()) {
                result.add(load(type, table, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        List<DbModel> result = new ArrayList<DbModel>();
        Cursor cursor = query(sqlInfo.sql, sqlInfo.bindArgs);
        try {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.add(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
                }
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The table of entityType, created on first use. */
    private Table table(Class<?> entityType) throws DbException {
        Table table;
        try {
            table = Table.get(this, entityType);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        synchronized (createdTables) {
            if (!createdTables.contains(table.tableName)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
                sql.append(WhereBuilder.quote(table.tableName)).append(" (");
                sql.append(WhereBuilder.quote(table.id.getColumnName())).append(' ').append(table.id.sqlType());
                sql.append(table.id.isAutoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                try {
                    for (Table.Mapping m : table.columns) {
                        sql.append(", ").append(WhereBuilder.quote(m.getColumnName())).append(' ').append(m.sqlType());
                        if (m.notNull) {
                            sql.append(" NOT NULL");
                        }
                        if (m.defaultValue != null) {
                            sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(m.defaultValue));
                        }
                    }
                } catch (RuntimeException e) {
                    throw new DbException(e);
                }
                sql.append(')');
                execute(sql.toString());
                createdTables.add(table.tableName);
            }
        }
        return table;
    }

    /** INSERT (or INSERT OR REPLACE); an unset auto-increment key is filled from the new row id. */
    private void insert(Object entity, boolean replace) throws DbException {
        Table table = table(entity.getClass());
        Id id = table.id;
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        boolean generateKey = id.isUnset(entity);
        if (!generateKey) {
            names.add(WhereBuilder.quote(id.getColumnName()));
            values.add(id.getColumnValue(entity));
        } else if (!id.isAutoIncrement()) {
            throw new DbException("the key of " + entity.getClass().getName() + " is not set");
        }
        for (Table.Mapping m : table.columns) {
            Object value = m.getColumnValue(entity);
            if (value == null && m.defaultValue != null) {
                continue; // the column's DEFAULT applies
            }
            names.add(WhereBuilder.quote(m.getColumnName()));
            values.add(value);
        }
        StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ");
        sql.append(WhereBuilder.quote(table.tableName));
        if (names.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(" (").append(android.text.TextUtils.join(", ", names)).append(") VALUES (");
            for (int i = 0; i < names.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
            }
            sql.append(')');
        }
        log(sql.toString());
        try {
            SQLiteStatement statement = database.compileStatement(sql.toString());
            try {
                bind(statement, values.toArray());
                long rowId = statement.executeInsert();
                if (rowId == -1) {
                    throw new DbException("insert into " + table.tableName + " failed");
                }
                // Here save and saveAll also write the new row id back into the entity. In xUtils
                // 2, plain save leaves the key unset, and saveBindingId is the call that fills it.
                if (generateKey) {
                    Class<?> t = id.field.getType();
                    id.setFieldValue(entity, t == long.class || t == Long.class ? (Object) rowId : (Object) (int) rowId);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** A new entity filled from the cursor's current row. */
    private <T> T load(Class<T> type, Table table, Cursor cursor) throws DbException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Table.Mapping m : table.allColumns()) {
                int index = cursor.getColumnIndex(m.getColumnName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                if (m.foreignColumn != null) {
                    Object ref = readColumn(cursor, index, m.storedType());
                    m.setFieldValue(entity, findFirst(Selector.from(m.field.getType()).where(m.foreignColumn, "=", ref)));
                } else {
                    m.setFieldValue(entity, readColumn(cursor, index, m.field.getType()));
                }
            }
            for (Field f : table.finders) {
                com.lidroid.xutils.db.annotation.Finder finder = f.getAnnotation(com.lidroid.xutils.db.annotation.Finder.class);
                Table.Mapping valueColumn = table.findColumn(finder.valueColumn());
                // Only FinderLazyLoader fields are filled here, and a Finder field of List or
                // entity type stays null. xUtils 2 loads those from the database at once.
                if (f.getType() != FinderLazyLoader.class || valueColumn == null) {
                    continue;
                }
                Class<?> target = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                f.set(entity, newLoader(target, finder.targetColumn(), valueColumn.getColumnValue(entity)));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private <T> FinderLazyLoader<T> newLoader(Class<T> target, String targetColumn, Object value) {
        return new FinderLazyLoader<T>(this, target, targetColumn, value);
    }

    private static Object readColumn(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == Date.class) {
            return new Date(c.getLong(i));
        } else if (t == byte[].class) {
            return c.getBlob(i);
        }
        return c.getString(i);
    }

    private static void bind(SQLiteProgram statement, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object v = Table.Mapping.toColumnValue(args[i]);
            if (v == null) {
                statement.bindNull(i + 1);
            } else if (v instanceof Long) {
                statement.bindLong(i + 1, (Long) v);
            } else if (v instanceof Double) {
                statement.bindDouble(i + 1, (Double) v);
            } else if (v instanceof byte[]) {
                statement.bindBlob(i + 1, (byte[]) v);
            } else {
                statement.bindString(i + 1, v.toString());
            }
        }
    }

    private void execute(String sql, Object... args) throws DbException {
        log(sql);
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bind(statement, args);
                statement.execute();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Runs a SELECT with its arguments bound by type (as in INSERT), never written into the SQL. */
    private Cursor query(String sql, final Object[] args) throws DbException {
        log(sql);
        try {
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    bind(query, args);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    /** Where DbUtils.create opens its database: the name and version in the app's database folder. */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }
}

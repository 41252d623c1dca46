// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: the value of a @Finder field.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/** Set by DbUtils on a loaded entity; queries the related rows when asked. */
public class FinderLazyLoader<T> {
    private final DbUtils db;
    private final Class<T> targetType;
    private final String targetColumn;
    private final Object value;

    public FinderLazyLoader(DbUtils db, Class<T> targetType, String targetColumn, Object value) {
        this.db = db;
        this.targetType = targetType;
        this.targetColumn = targetColumn;
        this.value = value;
    }

    /** Rows of the target table whose targetColumn equals the owner's valueColumn. */
    public List<T> getAllFromDb() throws DbException {
        return db.findAll(Selector.from(targetType).where(targetColumn, "=", value));
    }
}

// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: a SQL text with its bound arguments.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {
    public final String sql;
    public final Object[] bindArgs;

    /** The ? placeholders of sql take bindArgs in order. */
    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
    }
}

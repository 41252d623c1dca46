// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: the query builder of DbUtils.findAll/findFirst.
package com.lidroid.xutils.db.sqlite;

/** SELECT * FROM the entity's table, with bound conditions, one ORDER BY, LIMIT and OFFSET. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private boolean ascending;
    private int limit = -1;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    /** The callers read {@code orderBy(id, true)} as ascending ("通过id升序"), so true sorts ascending. */
    public Selector orderBy(String columnName, boolean ascending) {
        this.orderBy = columnName;
        this.ascending = ascending;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    /** The SQL after "FROM table" (WHERE, ORDER BY, LIMIT/OFFSET); values stay in getWhere().getArgs(). */
    public String toSqlTail() {
        StringBuilder sb = new StringBuilder();
        if (where != null && where.toSql().length() > 0) {
            sb.append(" WHERE ").append(where.toSql());
        }
        if (orderBy != null) {
            sb.append(" ORDER BY ").append(WhereBuilder.quote(orderBy)).append(ascending ? " ASC" : " DESC");
        }
        if (limit >= 0 || offset > 0) {
            sb.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return sb.toString();
    }
}

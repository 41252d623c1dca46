// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: a WHERE clause with bound values.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Conditions "column op ?" joined by AND; every value is a bound argument, never SQL text. */
public class WhereBuilder {
    private static final Pattern OPS = Pattern.compile("(?i)=|==|!=|<>|<|<=|>|>=|like|not like|is|is not");

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    WhereBuilder and(String columnName, String op, Object value) {
        if (!OPS.matcher(op.trim()).matches()) {
            throw new IllegalArgumentException("operator: " + op);
        }
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append(quote(columnName)).append(' ');
        if (value == null) {
            sql.append(op.contains("!") || op.contains("<>") || op.toLowerCase().contains("not") ? "IS NOT NULL" : "IS NULL");
        } else {
            sql.append(op.trim()).append(" ?");
            args.add(value);
        }
        return this;
    }

    /** The clause without the WHERE keyword (empty when there is no condition). */
    public String toSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }

    /** Quotes an identifier (a column or table name) for SQL. */
    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}

// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: one row of DbUtils.findDbModelAll.
package com.lidroid.xutils.db.table;

import java.util.HashMap;
import java.util.Map;

public class DbModel {
    private final Map<String, String> values = new HashMap<String, String>();

    public void add(String columnName, String value) {
        values.put(columnName, value);
    }

    public String getString(String columnName) {
        return values.get(columnName);
    }

    /** 0 when the column is absent or NULL. */
    public int getInt(String columnName) {
        String value = values.get(columnName);
        return value == null ? 0 : (int) Double.parseDouble(value);
    }
}

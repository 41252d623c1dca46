// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: the ORM's one-to-many annotation.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A FinderLazyLoader field: the rows of its element type whose {@code targetColumn} equals this
 * entity's {@code valueColumn}. Not a column itself.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Finder {
    String valueColumn();

    String targetColumn();
}

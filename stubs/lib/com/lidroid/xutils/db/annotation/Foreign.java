// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: the ORM's many-to-one annotation.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An entity-typed field stored in column {@code column} as the value of the referenced entity's
 * column {@code foreign}; loading finds that entity again by this value.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {
    String column() default "";

    String foreign();
}

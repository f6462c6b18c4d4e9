package com.zenvozo.ade.ui.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the row layouts an adapter inflates: the (group) row layout and, for expandable
 * adapters, the child row layout.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {

    String layoutName() default "";

    String childLayoutName() default "";
}

package com.zenvozo.ade.ui.screen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the resources a screen builds itself from: its layout, the id of its toolbar, its options
 * menu and the id of its drawer layout. An empty name means the screen has none.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {

    /**
     * These are resource entry names, not ids; they are looked up by name at run time in the app's
     * own package.
     */
    String layoutName() default "";

    String toolbarName() default "";

    String optionsMenuName() default "";

    String drawerLayoutName() default "";
}

/*
 * Read by reflection at run time, which needs the RUNTIME retention; zero in category, title or
 * summary means that resource is not given.
 */
package com.bralaria.persistence.pref;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field stored in the shared preferences under the key value(). A field with a title is
 * shown by PersistencePreferenceActivity, under its category; category, title and summary are
 * string resources.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Preference {
    String value();

    int category() default 0;

    int title() default 0;

    int summary() default 0;

    String defaultValue() default "";
}

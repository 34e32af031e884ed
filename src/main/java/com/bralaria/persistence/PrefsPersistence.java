package com.bralaria.persistence;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The classes whose preferences get their default values written when the preferences adapter is
 * requested.
 */
public class PrefsPersistence {
    final Set<Class<?>> mClasses = new LinkedHashSet<Class<?>>();

    public void match(Class<?>... classes) {
        for (Class<?> cls : classes) {
            mClasses.add(cls);
        }
    }
}

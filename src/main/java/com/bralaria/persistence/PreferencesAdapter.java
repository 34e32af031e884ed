/*
 * Maps annotated fields to shared preference keys both ways. retrieve builds an object from stored
 * values and defaults. store and storeDefaults go through write, which puts each annotated field's
 * current value under its key and commits once.
 */
package com.bralaria.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bralaria.persistence.pref.Preference;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Reads and writes the @Preference fields of an object in the default shared preferences. A key
 * not stored yet reads as the annotation's defaultValue, or as the type's zero value without one.
 * Doubles are kept as text.
 */
public class PreferencesAdapter {
    private final SharedPreferences mPrefs;

    PreferencesAdapter(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public <T> T retrieve(Class<T> cls) {
        try {
            // Any no-argument constructor works, private ones included, since setAccessible is
            // called; a class without one fails with the IllegalStateException below.
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field field : cls.getDeclaredFields()) {
                Preference preference = field.getAnnotation(Preference.class);
                if (preference == null) continue;
                field.setAccessible(true);
                String key = preference.value();
                String defaultValue = preference.defaultValue();
                boolean hasDefault = defaultValue.length() > 0;
                // Only the six types below are read; a field of any other type keeps what the
                // constructor gave it.
                Class<?> type = field.getType();
                if (type == boolean.class) {
                    // Boolean.parseBoolean gives false for an empty default and true only for
                    // "true" in any case, so booleans need no hasDefault check.
                    field.setBoolean(object, mPrefs.getBoolean(key, Boolean.parseBoolean(defaultValue)));
                } else if (type == int.class) {
                    field.setInt(object, mPrefs.getInt(key, hasDefault ? Integer.parseInt(defaultValue) : 0));
                } else if (type == long.class) {
                    field.setLong(object, mPrefs.getLong(key, hasDefault ? Long.parseLong(defaultValue) : 0));
                } else if (type == float.class) {
                    field.setFloat(object, mPrefs.getFloat(key, hasDefault ? Float.parseFloat(defaultValue) : 0));
                } else if (type == double.class) {
                    // A default or stored text that is not a valid number throws
                    // NumberFormatException, which is rethrown below as IllegalStateException.
                    field.setDouble(object, Double.parseDouble(mPrefs.getString(key, hasDefault ? defaultValue : "0")));
                } else if (type == String.class) {
                    field.set(object, mPrefs.getString(key, hasDefault ? defaultValue : null));
                }
            }
            return object;
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the preferences of " + cls.getSimpleName(), e);
        }
    }

    /**
     * A null string removes its key, so it reads as the default again.
     */
    public void store(Object object) {
        write(object, false);
    }

    /**
     * Writes the defaults of the keys of cls that are not stored yet.
     */
    void storeDefaults(Class<?> cls) {
        // retrieve fills absent keys with their defaults, then write with onlyMissing stores just
        // those keys. For example, an int field with defaultValue 5 and no stored key gets 5
        // written.
        write(retrieve(cls), true);
    }

    private void write(Object object, boolean onlyMissing) {
        SharedPreferences.Editor editor = mPrefs.edit();
        int written = 0;
        try {
            for (Field field : object.getClass().getDeclaredFields()) {
                Preference preference = field.getAnnotation(Preference.class);
                String key = preference == null ? null : preference.value();
                // With onlyMissing, keys already stored are skipped, so defaults never overwrite
                // values that are already there.
                if (key == null || (onlyMissing && mPrefs.contains(key))) continue;
                field.setAccessible(true);
                written++;
                // Field.get boxes primitives, so int fields arrive as Integer and match the checks
                // below; null and any other type remove the key instead.
                Object value = field.get(object);
                if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Integer) editor.putInt(key, (Integer) value);
                else if (value instanceof Long) editor.putLong(key, (Long) value);
                else if (value instanceof Float) editor.putFloat(key, (Float) value);
                else if (value instanceof Double) editor.putString(key, value.toString());
                else if (value instanceof String) editor.putString(key, (String) value);
                else editor.remove(key);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Once every default is stored, requesting the adapter writes nothing.
        if (written > 0) editor.commit();
    }
}

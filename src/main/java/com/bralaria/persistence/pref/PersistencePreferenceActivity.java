/*
 * Builds a settings screen at run time from the @Preference annotations on a class's fields.
 * addPreferencesFrom starts from an empty screen and turns each qualifying field into a check box
 * bound to the key in value(). Each box goes either straight onto the screen or into a category
 * shared by every field that names the same category resource.
 */
package com.bralaria.persistence.pref;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A settings screen built from the @Preference fields of a class: each boolean field with a title
 * is a check box on the default shared preferences, grouped by its category.
 */
public class PersistencePreferenceActivity extends PreferenceActivity {

    protected void addPreferencesFrom(Class<?> cls) {
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);
        Map<Integer, PreferenceGroup> categories = new HashMap<Integer, PreferenceGroup>();
        for (Field field : cls.getDeclaredFields()) {
            Preference preference = field.getAnnotation(Preference.class);
            // A field needs the annotation, a non-zero title and the primitive boolean type; a
            // boxed Boolean field is skipped too.
            if (preference == null || preference.title() == 0 || field.getType() != boolean.class) continue;
            PreferenceGroup group = screen;
            if (preference.category() != 0) {
                // Categories are keyed by resource id. The first field naming one creates it and
                // adds it to the screen, which fixes its place there, and later fields join it.
                group = categories.get(preference.category());
                if (group == null) {
                    group = new PreferenceCategory(this);
                    group.setTitle(preference.category());
                    screen.addPreference(group);
                    categories.put(preference.category(), group);
                }
            }
            CheckBoxPreference checkBox = new CheckBoxPreference(this);
            checkBox.setKey(preference.value());
            checkBox.setTitle(preference.title());
            if (preference.summary() != 0) checkBox.setSummary(preference.summary());
            // parseBoolean is true only for "true" in any letter case, so the empty default leaves
            // the box unchecked.
            checkBox.setDefaultValue(Boolean.parseBoolean(preference.defaultValue()));
            group.addPreference(checkBox);
        }
    }
}

/*
 * Static entry point. Both SQL adapters share the SqlPersistence last configured in
 * PersistenceConfig and the one database it opens. The preference adapters read the default shared
 * preferences.
 */
package com.bralaria.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out adapters over the configured database and the default shared preferences.
 */
public class Persistence {

    /**
     * An adapter that needs no close.
     */
    public static SqlAdapter quick(Context context) {
        // Needs PersistenceConfig.getDatabase(name, version) to have run first; otherwise this is
        // null and open throws a NullPointerException.
        SqlPersistence persistence = PersistenceConfig.getDatabase();
        return new SqlAdapter(persistence, persistence.open(context));
    }

    /**
     * An adapter that holds a reference to the database until close() is called.
     */
    public static SqlAdapter getSqliteAdapter(Context context) {
        SqlPersistence persistence = PersistenceConfig.getDatabase();
        SQLiteDatabase db = persistence.open(context);
        // SqlAdapter.close releases this extra reference, leaving the database the helper holds
        // open for other adapters.
        db.acquireReference();
        return new SqlAdapter(persistence, db);
    }

    /**
     * Every matched preferences class gets the defaults of the keys not stored yet.
     */
    public static PreferencesAdapter getPreferenceAdapter(Context context) {
        PreferencesAdapter adapter = new PreferencesAdapter(context);
        for (Class<?> cls : PersistenceConfig.getPreference().mClasses) {
            adapter.storeDefaults(cls);
        }
        return adapter;
    }

    public static <T> T quickPref(Context context, Class<T> cls) {
        // Unlike getPreferenceAdapter, this writes nothing; missing keys still read as their
        // defaults.
        return new PreferencesAdapter(context).retrieve(cls);
    }
}

/*
 * Holds process-wide static configuration that Persistence reads when it hands out adapters.
 */
package com.bralaria.persistence;

import android.content.Context;

/**
 * Entry point of the configuration: the application's database and its preferences.
 */
public class PersistenceConfig {
    private static SqlPersistence sDatabase;
    private static PrefsPersistence sPreference;

    /**
     * Starts the configuration of the database with this name; the process uses the one last
     * configured.
     */
    public static SqlPersistence getDatabase(String name, int version) {
        // The returned object must get its match calls before the first adapter opens the
        // database, because its tables are created from that configuration.
        sDatabase = new SqlPersistence(name, version);
        return sDatabase;
    }

    static SqlPersistence getDatabase() {
        return sDatabase;
    }

    public static PrefsPersistence getPreference() {
        // Created on first use and kept, so classes matched before any adapter is requested stay
        // registered.
        if (sPreference == null) {
            sPreference = new PrefsPersistence();
        }
        return sPreference;
    }

    public static boolean isDatabaseAlreadyCreated(Context context, String name) {
        // Checks only that a file exists at the app's database path, not what tables it has.
        return context.getDatabasePath(name).exists();
    }
}

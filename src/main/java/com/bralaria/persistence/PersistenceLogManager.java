/*
 * Keeps the log tag SqlPersistence uses when importing; register("app") makes it app:persistence.
 */
package com.bralaria.persistence;

/**
 * Holds the tag under which the persistence library logs.
 */
public class PersistenceLogManager {
    static String sTag = "persistence";

    public static void register(String tag) {
        sTag = tag + ":persistence";
    }
}

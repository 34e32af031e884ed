/*
 * Names two related classes; SqlPersistence creates their join table, and SqlAdapter writes and
 * follows its rows.
 */
package com.bralaria.persistence;

/**
 * Two classes linked through a join table named after both tables, e.g. feed_county with the
 * columns feed_id and county_id. Each class keeps the other's objects in a List field.
 */
public class ManyToMany {
    final Class<?> mFirst;
    final Class<?> mSecond;

    public ManyToMany(Class<?> first, Class<?> second) {
        mFirst = first;
        mSecond = second;
    }

    String joinTable() {
        // First class then second, so ManyToMany(Author, Book) gives author_book; swapping the
        // arguments names another table.
        return SqlPersistence.tableName(mFirst) + "_" + SqlPersistence.tableName(mSecond);
    }
}

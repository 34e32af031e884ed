/*
 * Carries the ORDER BY text and the LIMIT that SqlAdapter passes to SQLiteDatabase.query; both
 * stay null until set.
 */
package com.bralaria.persistence;

/**
 * Limit and order of a query by example.
 */
public class Constraint {
    String mOrderBy;
    String mLimit;

    public Constraint limit(int limit) {
        mLimit = String.valueOf(limit);
        return this;
    }

    public Constraint orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }
}

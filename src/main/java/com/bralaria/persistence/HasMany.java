/*
 * Names one owner-child pair. SqlPersistence adds the owner column to the child's table, and
 * SqlAdapter fills that column when storing with an owner.
 */
package com.bralaria.persistence;

/**
 * An owner class with many children. With ownerIdInChild the child table keeps the owner's id in
 * a column named after the owner's table, e.g. country_id in state; that is the one form the
 * library has.
 */
public class HasMany {
    final Class<?> mOwner;
    final Class<?> mChild;

    public HasMany(Class<?> owner, Class<?> child, boolean ownerIdInChild) {
        mOwner = owner;
        mChild = child;
    }

    String ownerColumn() {
        // An owner class FeedItem gives feed_item_id.
        return SqlPersistence.tableName(mOwner) + "_id";
    }
}

/*
 * Maps objects of matched classes to rows by reflection, taking table names, column names and
 * relations from SqlPersistence. Reads go through query, which builds objects with read and then
 * runs loadRelations. Samples become WHERE clauses through Where. Writes go through the private
 * store, which recurses into many-to-many lists and adds join-table links. All methods share the
 * one SQLiteDatabase handed in by Persistence.
 */
package com.bralaria.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the matched classes. A sample object is a query by example: its set fields
 * (non-zero numbers, true booleans, non-null strings) must all match, so a bare sample matches
 * every row. Loaded objects get their many-to-many lists filled, one level deep.
 */
public class SqlAdapter {
    private final SqlPersistence mPersistence;
    private final SQLiteDatabase mDb;

    SqlAdapter(SqlPersistence persistence, SQLiteDatabase db) {
        mPersistence = persistence;
        mDb = db;
    }

    public interface ProgressListener {
        void onProgressChange(int percentage);
    }

    public <T> List<T> findAll(Class<T> cls) {
        return query(cls, null, null, null, null, true);
    }

    /**
     * The where clause runs as given, with its arguments bound.
     */
    public <T> List<T> findAll(Class<T> cls, String where, String[] args) {
        return query(cls, where, args, null, null, true);
    }

    public <T> List<T> findAll(T sample) {
        return findAll(sample, (Constraint) null);
    }

    /**
     * The sample's matches that belong to the owner of a has-many relation.
     */
    public <T> List<T> findAll(T sample, Object attachedTo) {
        Where where = new Where(sample);
        where.add(mPersistence.ownerColumn(sample.getClass()), getId(attachedTo));
        return query(sample.getClass(), where.clause(), where.args(), null, null, true);
    }

    public <T> List<T> findAll(T sample, Constraint constraint) {
        Where where = new Where(sample);
        return query(sample.getClass(), where.clause(), where.args(),
                constraint == null ? null : constraint.mOrderBy, constraint == null ? null : constraint.mLimit, true);
    }

    public <T> T findFirst(T sample) {
        List<T> list = findAll(sample, new Constraint().limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> cls, String where, String[] args) {
        // No limit is applied here: every match is read with its relations, and only the first is
        // kept.
        List<T> list = findAll(cls, where, args);
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Object sample) {
        Where where = new Where(sample);
        // A bare sample gives a null selection, so the whole table is counted; the long count is
        // cast to int.
        return (int) DatabaseUtils.queryNumEntries(mDb, SqlPersistence.tableName(sample.getClass()), where.clause(), where.args());
    }

    public int count(Class<?> cls) {
        return (int) DatabaseUtils.queryNumEntries(mDb, SqlPersistence.tableName(cls));
    }

    public void store(Object object) {
        store(object, null);
    }

    public void delete(Object sample) {
        Where where = new Where(sample);
        // A bare sample gives a null where clause, which SQLiteDatabase.delete treats as every row
        // of the table.
        mDb.delete(SqlPersistence.tableName(sample.getClass()), where.clause(), where.args());
    }

    public void storeCollection(List<?> objects, ProgressListener listener) {
        storeCollection(objects, null, listener);
    }

    /**
     * Stores every object in one transaction, reporting the percentage done as it changes.
     */
    public void storeCollection(List<?> objects, Object attachedTo, ProgressListener listener) {
        mDb.beginTransaction();
        try {
            int lastPercentage = 0;
            for (int i = 0; i < objects.size(); i++) {
                store(objects.get(i), attachedTo);
                // Integer division: with 3 objects the listener hears 33, 66 and 100. With 300
                // objects the first two stores give 0 and are not reported, so each value is
                // reported once. The listener may be null only for an empty list.
                int percentage = (i + 1) * 100 / objects.size();
                if (percentage != lastPercentage) {
                    listener.onProgressChange(percentage);
                    lastPercentage = percentage;
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, as when a store throws, endTransaction rolls back
            // every object of the collection.
            mDb.endTransaction();
        }
    }

    public void close() {
        mDb.close();
    }

    /**
     * A new auto-increment object gets its id from the insert; any other replaces the row with its
     * id. The objects of its many-to-many lists are stored too, and linked to it.
     */
    private void store(Object object, Object attachedTo) {
        Class<?> cls = object.getClass();
        String table = SqlPersistence.tableName(cls);
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            // columns includes id, so its current value is put as well. Booleans become 1 or 0,
            // and every value is put as text, which INTEGER and REAL columns convert by SQLite
            // type affinity.
            for (Field field : SqlPersistence.columns(cls)) {
                Object value = field.get(object);
                if (field.getName().equals("id")) idField = field;
                if (value instanceof Boolean) value = (Boolean) value ? 1 : 0;
                values.put(SqlPersistence.columnName(field), value == null ? null : value.toString());
            }
            if (attachedTo != null) {
                values.put(mPersistence.ownerColumn(cls), getId(attachedTo));
            }
            // Only classes matched as auto-increment whose id is 0 take this branch. Dropping id
            // lets SQLite assign one, and insertOrThrow's row id is written back into the object
            // so the links below use it.
            if (Boolean.TRUE.equals(mPersistence.mAutoIncrement.get(cls)) && getId(object) == 0) {
                values.remove("id");
                idField.setLong(object, mDb.insertOrThrow(table, null, values));
            } else {
                // CONFLICT_REPLACE deletes a row with the same id before inserting, so storing an
                // object again overwrites its row.
                mDb.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            for (ManyToMany relation : mPersistence.mManyToMany) {
                // other is the class on the far side when this relation involves cls; otherwise it
                // is null and the relation is skipped.
                Class<?> other = relation.mFirst == cls ? relation.mSecond : relation.mSecond == cls ? relation.mFirst : null;
                Field listField = other == null ? null : SqlPersistence.relationField(cls, other);
                List<?> related = listField == null ? null : (List<?>) listField.get(object);
                if (related != null) {
                    for (Object item : related) {
                        // Each related item is stored first, so it has its id before the link row
                        // uses it.
                        store(item, null);
                        ContentValues link = new ContentValues();
                        link.put(table + "_id", getId(object));
                        link.put(SqlPersistence.tableName(other) + "_id", getId(item));
                        // The join table's primary key spans both columns, so CONFLICT_IGNORE
                        // makes relinking an existing pair a no-op.
                        mDb.insertWithOnConflict(relation.joinTable(), null, link, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Class<?> cls, String where, String[] args, String orderBy, String limit, boolean withRelations) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = mDb.query(SqlPersistence.tableName(cls), null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add((T) read(cls, cursor));
            }
        } finally {
            cursor.close();
        }
        // Relation lookups call query with false, so related objects keep their own lists as their
        // constructor left them; this is what stops loading after one level.
        if (withRelations) {
            for (T item : result) {
                loadRelations(item);
            }
        }
        return result;
    }

    private void loadRelations(Object object) {
        Class<?> cls = object.getClass();
        for (ManyToMany relation : mPersistence.mManyToMany) {
            Class<?> other = relation.mFirst == cls ? relation.mSecond : relation.mSecond == cls ? relation.mFirst : null;
            Field listField = other == null ? null : SqlPersistence.relationField(cls, other);
            if (listField != null) {
                String otherTable = SqlPersistence.tableName(other);
                // For ManyToMany(Author, Book), loading a Book gives "id IN (SELECT author_id FROM
                // author_book WHERE book_id = ?)" with the book's id bound.
                String where = "id IN (SELECT " + otherTable + "_id FROM " + relation.joinTable() + " WHERE "
                        + SqlPersistence.tableName(cls) + "_id = ?)";
                try {
                    // The list field is replaced by a new ArrayList even when no links exist, so
                    // it is never null after a load.
                    listField.set(object, query(other, where, new String[]{String.valueOf(getId(object))}, null, null, false));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static Object read(Class<?> cls, Cursor cursor) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Field field : SqlPersistence.columns(cls)) {
                // A column the cursor lacks, or a NULL value, leaves the field at its constructor
                // value.
                int index = cursor.getColumnIndex(SqlPersistence.columnName(field));
                if (index < 0 || cursor.isNull(index)) continue;
                // Field.set unwraps the boxed values for primitive fields; booleans come back from
                // the 1 or 0 that store wrote, and fields of other types are left unset.
                Class<?> type = field.getType();
                if (type == String.class) field.set(object, cursor.getString(index));
                else if (type == long.class || type == Long.class) field.set(object, cursor.getLong(index));
                else if (type == int.class || type == Integer.class) field.set(object, cursor.getInt(index));
                else if (type == double.class || type == Double.class) field.set(object, cursor.getDouble(index));
                else if (type == float.class || type == Float.class) field.set(object, cursor.getFloat(index));
                else if (type == boolean.class || type == Boolean.class) field.set(object, cursor.getInt(index) != 0);
            }
            return object;
        } catch (Exception e) {
            throw new IllegalStateException("Could not read a " + cls.getSimpleName(), e);
        }
    }

    private static long getId(Object object) {
        try {
            // getDeclaredField sees only fields declared on the object's own class, not inherited
            // ones; getLong also accepts int, short, byte and char fields by widening.
            Field id = object.getClass().getDeclaredField("id");
            id.setAccessible(true);
            return id.getLong(object);
        } catch (Exception e) {
            throw new IllegalStateException(object.getClass().getSimpleName() + " has no id", e);
        }
    }

    /**
     * The conditions of a sample: one "column = ?" for each set field.
     */
    private static class Where {
        private final List<String> mColumns = new ArrayList<String>();
        private final List<String> mArgs = new ArrayList<String>();

        Where(Object sample) {
            try {
                for (Field field : SqlPersistence.columns(sample.getClass())) {
                    Object value = field.get(sample);
                    // A field counts as set when a number is non-zero, a Boolean is true, or any
                    // other value is non-null. For example, name "Ann", age 0 and active true give
                    // "name = ? AND active = ?" with ["Ann", "1"].
                    boolean set = value instanceof Number ? ((Number) value).doubleValue() != 0
                            : value instanceof Boolean ? (Boolean) value : value != null;
                    // Booleans are bound as 1 to match the 1 that store writes.
                    if (set) add(SqlPersistence.columnName(field), value instanceof Boolean ? 1 : value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void add(String column, Object value) {
            mColumns.add(column + " = ?");
            mArgs.add(value.toString());
        }

        String clause() {
            // Null rather than an empty string when nothing is set, so the query runs with no
            // WHERE at all.
            return mColumns.isEmpty() ? null : TextUtils.join(" AND ", mColumns);
        }

        String[] args() {
            return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
        }
    }
}

/*
 * Describes the schema and owns the database connection. match calls fill the class and relation
 * collections, and open lazily creates one SQLiteOpenHelper. Its onCreate builds tables from those
 * collections, then runs the asset import. The static naming helpers are shared with SqlAdapter,
 * HasMany and ManyToMany, so created and queried names come from one rule. Configuration must be
 * complete before the first open, since tables are built only when the file is created.
 */
package com.bralaria.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A database's configuration: the matched classes, each a table whose columns are its fields (a
 * field fooBar is the column foo_bar, and "id" is the primary key), their relations, and the asset
 * imported once the tables are created.
 */
public class SqlPersistence {
    private final String mName;
    private final int mVersion;
    /**
     * Matched classes, and whether their ids are given by the database.
     */
    final Map<Class<?>, Boolean> mAutoIncrement = new LinkedHashMap<Class<?>, Boolean>();
    final List<ManyToMany> mManyToMany = new ArrayList<ManyToMany>();
    final List<HasMany> mHasMany = new ArrayList<HasMany>();
    private Context mAssetsContext;
    private String mAsset;
    private SQLiteOpenHelper mHelper;

    SqlPersistence(String name, int version) {
        mName = name;
        mVersion = version;
    }

    public void match(Class<?> cls) {
        // The last call wins, so matching a class that a relation already marked switches it back
        // to auto-increment.
        mAutoIncrement.put(cls, true);
    }

    /**
     * Ids come with the objects, and storing one again replaces its row.
     */
    public void matchNotAutoIncrement(ManyToMany relation) {
        mAutoIncrement.put(relation.mFirst, false);
        mAutoIncrement.put(relation.mSecond, false);
        mManyToMany.add(relation);
    }

    public void matchNotAutoIncrement(HasMany relation) {
        mAutoIncrement.put(relation.mOwner, false);
        mAutoIncrement.put(relation.mChild, false);
        mHasMany.add(relation);
    }

    /**
     * The asset holds SQL statements, each ending with a semicolon at the end of a line.
     */
    public void afterCreateImportFromAssets(Context context, String asset) {
        // Keeps the application context, so the asset can still be read whenever onCreate runs
        // later.
        mAssetsContext = context.getApplicationContext();
        mAsset = asset;
    }

    /**
     * Synchronized so concurrent first calls create a single Helper; getWritableDatabase then
     * hands back the same open database on later calls.
     */
    synchronized SQLiteDatabase open(Context context) {
        if (mHelper == null) {
            mHelper = new Helper(context.getApplicationContext());
        }
        return mHelper.getWritableDatabase();
    }

    static String tableName(Class<?> cls) {
        // Uses the simple name only, so FeedItem maps to feed_item in any package.
        return snakeCase(cls.getSimpleName());
    }

    /**
     * "mFeedId" and "feedId" both give feed_id.
     */
    static String columnName(Field field) {
        String name = field.getName();
        // The m is dropped only before an uppercase letter: mode stays mode.
        if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
            name = name.substring(1);
        }
        return snakeCase(name);
    }

    private static String snakeCase(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // An underscore goes before every uppercase letter but the first, so HTTPFeed gives
            // h_t_t_p_feed.
            if (Character.isUpperCase(c) && i > 0) sb.append('_');
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /**
     * The fields stored as columns: neither static, transient nor a List.
     */
    static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : cls.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Synthetic fields, such as an inner class's outer-instance reference, are left out;
            // only the class's own declared fields are seen, not inherited ones.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                    && !List.class.isAssignableFrom(field.getType())) {
                // Made accessible here so callers can read and write private fields directly.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * The List field of cls that holds objects of the other class, or null.
     */
    static Field relationField(Class<?> cls, Class<?> other) {
        for (Field field : cls.getDeclaredFields()) {
            // Takes the first declared field whose first type argument is other, so List<Author>
            // answers for Author.
            if (field.getGenericType() instanceof ParameterizedType
                    && ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] == other) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    String ownerColumn(Class<?> child) {
        for (HasMany relation : mHasMany) {
            if (relation.mChild == child) return relation.ownerColumn();
        }
        // Null when the class is no child in any HasMany, so onCreate adds no owner column.
        return null;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) return "REAL";
        // Everything else, booleans, ints and longs included, is INTEGER.
        return "INTEGER";
    }

    private class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, mName, null, mVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // For example, a matched Author with fields id, name (String) and rating (double)
            // gives CREATE TABLE author (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, rating
            // REAL).
            for (Map.Entry<Class<?>, Boolean> entry : mAutoIncrement.entrySet()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName(entry.getKey()))
                        .append(" (id INTEGER PRIMARY KEY").append(entry.getValue() ? " AUTOINCREMENT" : "");
                for (Field field : columns(entry.getKey())) {
                    // The id field is skipped because the key column was already written above.
                    if (!field.getName().equals("id")) {
                        sql.append(", ").append(columnName(field)).append(' ').append(sqlType(field.getType()));
                    }
                }
                String ownerColumn = ownerColumn(entry.getKey());
                if (ownerColumn != null) sql.append(", ").append(ownerColumn).append(" INTEGER");
                db.execSQL(sql.append(')').toString());
            }
            for (ManyToMany relation : mManyToMany) {
                String first = tableName(relation.mFirst) + "_id";
                String second = tableName(relation.mSecond) + "_id";
                // The composite primary key keeps each pair once; SqlAdapter relies on it with
                // CONFLICT_IGNORE.
                db.execSQL("CREATE TABLE " + relation.joinTable() + " (" + first + " INTEGER, " + second
                        + " INTEGER, PRIMARY KEY (" + first + ", " + second + "))");
            }
            if (mAsset != null) {
                // Runs inside the transaction SQLiteOpenHelper opens around onCreate, so a failing
                // statement also rolls back the tables created above.
                importAsset(db);
            }
        }

        private void importAsset(SQLiteDatabase db) {
            try {
                InputStream is = mAssetsContext.getAssets().open(mAsset);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The whole asset is read into memory before it is split.
                for (int read; (read = is.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, read);
                }
                is.close();
                int count = 0;
                // Splits at a semicolon followed by optional whitespace and a newline, so
                // "a;\n\nb;\n" gives a and b. A semicolon in mid-line stays inside its statement,
                // and whitespace-only pieces are skipped below.
                for (String statement : bytes.toString("UTF-8").split(";\\s*\n")) {
                    if (statement.trim().length() > 0) {
                        db.execSQL(statement);
                        count++;
                    }
                }
                Log.d(PersistenceLogManager.sTag, String.format("Imported %d statements from %s", count, mAsset));
            } catch (IOException e) {
                throw new IllegalStateException("Could not import " + mAsset, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each version so far creates its tables from scratch; there is nothing to migrate.
        }
    }
}

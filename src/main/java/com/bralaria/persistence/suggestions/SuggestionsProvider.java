/*
 * Answers search suggestion queries with an in-memory cursor. A subclass supplies queryItems,
 * which finds items for the typed text, and buildSuggestionInfo, which turns one item into a
 * SuggestionInfo. query calls the first once and the second for each item, writing one row per
 * item. The provider only reads: every write method throws.
 */
package com.bralaria.persistence.suggestions;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

/**
 * Search suggestions provider. The searchable configuration passes the typed text as the first
 * selection argument; each item found becomes a row with its id, text, description and intent
 * data id.
 */
public abstract class SuggestionsProvider<T> extends ContentProvider {
    /**
     * This column order must match the order of values passed to addRow in query.
     */
    private static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

    public abstract List<T> queryItems(String query);

    public abstract SuggestionInfo buildSuggestionInfo(T item);

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true reports a successful start.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (T item : queryItems(selectionArgs[0])) {
            SuggestionInfo info = buildSuggestionInfo(item);
            // The id fills both the row id and the intent data id column, so choosing a suggestion
            // hands that item's id to the search intent.
            cursor.addRow(new Object[]{info.mId, info.mText, info.mDescription, info.mId});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

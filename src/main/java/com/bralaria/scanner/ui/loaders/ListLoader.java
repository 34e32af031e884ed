/*
 * Base loader that runs getData off the main thread and keeps the last result, so that restarting
 * the loader delivers that result again without a new load. A subclass can call
 * loadCacheIfPossible to filter a list it was handed instead of querying; matchQuery decides which
 * items pass.
 */
package com.bralaria.scanner.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads a list in the background, filtered by an optional query. A cache of an earlier result lets
 * a query be answered without reading the database again.
 */
public abstract class ListLoader<T> extends AsyncTaskLoader<List<T>> {
  private final String mQuery;
  private final List<T> mCache;
  /**
   * The last result. It is kept even while the loader is stopped and cleared only by onReset.
   */
  private List<T> mData;

  public ListLoader(Context context, String query, List<T> cache) {
    super(context);
    mQuery = query;
    mCache = cache;
  }

  abstract List<T> getData();

  abstract boolean matchQuery(T item);

  public String getQuery() {
    return mQuery;
  }

  /**
   * With a non-empty cache and a query, fills the response with the cached items matching the
   * query and returns true; otherwise returns false and leaves the response alone.
   */
  boolean loadCacheIfPossible(List<T> response) {
    // An empty query string is not null, so it still goes to the cache, and matchQuery decides
    // what matches.
    if (mCache == null || mCache.isEmpty() || mQuery == null) {
      return false;
    }
    for (T item : mCache) {
      if (matchQuery(item)) {
        response.add(item);
      }
    }
    return true;
  }

  @Override public List<T> loadInBackground() {
    return getData();
  }

  @Override public void deliverResult(List<T> data) {
    // Stored before the started check, so a result that finishes while the loader is stopped is
    // handed over at the next start.
    mData = data;
    if (isStarted()) {
      super.deliverResult(data);
    }
  }

  /**
   * A result already loaded is delivered again; otherwise the load starts.
   */
  @Override protected void onStartLoading() {
    if (mData != null) {
      deliverResult(mData);
    }
    // Old data is shown first; a content change flagged while stopped, reported by
    // takeContentChanged, then forces a fresh load.
    if (mData == null || takeContentChanged()) {
      forceLoad();
    }
  }

  @Override protected void onStopLoading() {
    cancelLoad();
  }

  @Override protected void onReset() {
    onStopLoading();
    mData = null;
  }
}

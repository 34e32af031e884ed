/*
 * Base list adapter that keeps its own list of items, refilled wholesale by setCollection or
 * emptied by clear. Both notify attached views afterwards so the list redraws. Subclasses supply
 * row ids and row views, using getContext and getInflater.
 */
package com.bralaria.scanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class GenericListAdapter<T> extends BaseAdapter {
  /**
   * Owned by the adapter; callers' collections are copied in, never kept.
   */
  private final List<T> mCollection = new ArrayList<T>();
  private final LayoutInflater mInflater;
  private final Context mContext;

  GenericListAdapter(Context context) {
    mInflater = LayoutInflater.from(context);
    this.mContext = context;
  }

  @Override
  public int getCount() {
    return mCollection.size();
  }

  @Override
  public T getItem(int position) {
    return mCollection.get(position);
  }

  @Override
  public abstract long getItemId(int i);

  /**
   * Returns the live list, so changes made through it are not announced to views.
   */
  List<T> getCollection() {
    return mCollection;
  }

  public void setCollection(Collection<T> items) {
    mCollection.clear();
    mCollection.addAll(items);
    notifyDataSetChanged();
  }

  public void clear() {
    mCollection.clear();
    notifyDataSetChanged();
  }

  Context getContext() {
    return mContext;
  }

  LayoutInflater getInflater() {
    return mInflater;
  }

  @Override
  public abstract View getView(int i, View view, ViewGroup viewGroup);
}

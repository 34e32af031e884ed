/*
 * Lists counties by their names; each row's id is the county's own id, read from the backing
 * collection.
 */
package com.bralaria.scanner.adapter;

import android.content.Context;

import com.radioreference.model.County;

public class CountiesAdapter extends SimpleAdapter<County> {
  public CountiesAdapter(Context context) {
    super(context);
  }


  @Override
  String getLabel(int position) {
    return getItem(position).getName();
  }

  @Override
  public long getItemId(int position) {
    return getCollection().get(position).getId();
  }
}

/*
 * Lists countries by name, using each country's own id as the row id so selections map to stored
 * records.
 */
package com.bralaria.scanner.adapter;

import android.content.Context;

import com.radioreference.model.Country;

public class CountryAdapter extends SimpleAdapter<Country> {
  public CountryAdapter(Context context) {
    super(context);
  }

  @Override
  public long getItemId(int i) {
    return getCollection().get(i).getId();
  }

  @Override
  String getLabel(int position) {
    return getItem(position).getName();
  }
}

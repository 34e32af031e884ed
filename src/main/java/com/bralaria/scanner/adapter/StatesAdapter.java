/*
 * Lists states by name; the row id is the state's own id, taken from the backing collection by
 * position.
 */
package com.bralaria.scanner.adapter;

import android.content.Context;

import com.radioreference.model.State;

public class StatesAdapter extends SimpleAdapter<State> {
  public StatesAdapter(Context context) {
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

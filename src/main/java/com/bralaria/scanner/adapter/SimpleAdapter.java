/*
 * Base for list rows of a single text line: a subclass gives getLabel for each position, and
 * getView writes it into the platform's one-line list layout.
 */
package com.bralaria.scanner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Adapter whose rows show one line of text, the label of the item at that position.
 */
public abstract class SimpleAdapter<T> extends GenericListAdapter<T> {

  SimpleAdapter(Context context) {
    super(context);
  }

  abstract String getLabel(int position);

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Rows are recycled: a given view is only relabelled.
    if (convertView == null) {
      // attachToRoot is false because the list attaches the row itself.
      convertView = getInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
    }
    ((TextView) convertView.findViewById(android.R.id.text1)).setText(getLabel(position));
    return convertView;
  }
}

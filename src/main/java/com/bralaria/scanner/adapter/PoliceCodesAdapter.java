/*
 * Shows police codes as rows of code and description, reusing row views through a ViewHolder kept
 * in each view's tag.
 */
package com.bralaria.scanner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralaria.scanner.R;
import com.bralaria.scanner.bean.PoliceCode;

public class PoliceCodesAdapter extends GenericListAdapter<PoliceCode> {

  public PoliceCodesAdapter(Context context) {
    super(context);
  }

  @Override
  public long getItemId(int i) {
    // Row ids come from the hash of the code's string form, so codes with the same text share an
    // id.
    return getItem(i).toString().hashCode();
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    if (view == null) {
      holder = new ViewHolder();
      view = getInflater().inflate(R.layout.police_code_row, null);
      holder.code = (TextView) view
          .findViewById(R.id.lbl_police_code);
      holder.label = (TextView) view
          .findViewById(R.id.lbl_police_code_description);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    PoliceCode code = getItem(i);
    holder.code.setText(code.getId());
    holder.label.setText(code.getLabel());
    return view;
  }

  /**
   * Holds the two labels of one row so recycled rows skip the view lookups.
   */
  private static class ViewHolder {
    TextView code;
    TextView label;
  }
}

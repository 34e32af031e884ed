/*
 * Reads police codes from a bundled XML asset and parses them with XmlHelper into a wrapper type.
 * It then keeps the codes whose label or id contains the query. If loadCacheIfPossible fills the
 * list, the cached list is returned instead. An IOException is printed and the codes collected so
 * far are returned, which is an empty list if opening the asset fails.
 */
package com.bralaria.scanner.ui.loaders;

import android.content.Context;

import com.bralaria.scanner.bean.PoliceCode;
import com.radioreference.api.XmlHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class PoliceCodesLoader extends ListLoader<PoliceCode> {

  public PoliceCodesLoader(Context context, String query, List<PoliceCode> cache) {
    super(context, query, cache);
  }

  @Override List<PoliceCode> getData() {
    List<PoliceCode> filtered = new ArrayList<PoliceCode>();
    if (loadCacheIfPossible(filtered)) {
      return filtered;
    }
    try {
      InputStream is = getContext().getAssets().open("police_codes.xml");
      PoliceCodes codes = XmlHelper.fromXml(PoliceCodes.class, is);
      // The null check covers a parsed document whose list of codes is null.
      if (codes.codes != null) {
        for (PoliceCode code : codes.codes) {
          if (!filtered.contains(code) && matchQuery(code)) {
            filtered.add(code);
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return filtered;
  }

  @Override boolean matchQuery(PoliceCode item) {
    if (getQuery() == null) {
      return true;
    } else {
      boolean matchDescription =
          item.getLabel().toLowerCase().contains(getQuery().toLowerCase());
      // Either field may match, so a query can find a code by its label text or by its id.
      boolean matchId = item.getId().toLowerCase().contains(getQuery().toLowerCase());
      return matchDescription || matchId;
    }
  }

  /**
   * Root wrapper for the XML: a list of inline "code" elements that Simple XML maps to PoliceCode.
   */
  private static class PoliceCodes {
    @ElementList(entry = "code", inline = true, required = true) private List<PoliceCode> codes;
  }
}

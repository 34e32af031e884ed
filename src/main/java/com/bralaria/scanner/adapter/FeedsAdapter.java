/*
 * Builds list rows for radio feeds, each showing description, listener count, bitrate, genre, the
 * first county's place and, when the device location is known, the distance to that county in
 * miles. Distances are kept in a static cache keyed by feed id, so later adapters and redrawn rows
 * reuse them. The cache is cleared whenever a new adapter finds a location different from the one
 * the cache was built at.
 */
package com.bralaria.scanner.adapter;

import android.content.Context;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralaria.scanner.R;
import com.bralaria.scanner.util.LocationHelper;
import com.radioreference.model.County;
import com.radioreference.model.Feed;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class FeedsAdapter extends GenericListAdapter<Feed> {
  /**
   * Best known device location, taken once in the constructor; null turns off all distance display
   * for this adapter.
   */
  private final Location mLocation;
  /**
   * Static, so distances computed by one adapter are reused by later instances at the same
   * location; keyed by feed id.
   */
  private final static DecimalFormat sFormat = new DecimalFormat("#.##");
  private final static Map<Long, Double> sDistanceCache =
      new HashMap<Long, Double>();
  /**
   * Location the cached distances were measured from; shared by every instance.
   */
  private static Location sCacheLocation;

  public FeedsAdapter(Context context) {
    super(context);
    mLocation = LocationHelper.getInstance(context).getBestLocation();
    // A null location leaves the cache alone; any nonzero move, even one metre, clears it and
    // rebases it on the new location.
    if (mLocation != null && (sCacheLocation == null || sCacheLocation.distanceTo(mLocation) > 0)) {
      sDistanceCache.clear();
      sCacheLocation = mLocation;
    }
  }

  @Override
  public long getItemId(int position) {
    return getCollection().get(position).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      // Inflated without a parent, and the holder is stored as the view tag so recycled rows skip
      // the findViewById lookups.
      convertView = getInflater().inflate(R.layout.feed_row, null);
      holder.title = (TextView) convertView.findViewById(R.id.lbl_feed_name);
      holder.listeners = (TextView) convertView.findViewById(R.id.lbl_listeners);
      holder.bitrate = (TextView) convertView.findViewById(R.id.lbl_bitrate);
      holder.distance = (TextView) convertView.findViewById(R.id.lbl_distance);
      holder.genre = (TextView) convertView.findViewById(R.id.lbl_genre);
      holder.location = (TextView) convertView.findViewById(R.id.lbl_location);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    Feed item = getItem(position);
    holder.title.setText(item.getDescription());
    holder.listeners.setText(getContext().getString(R.string.x_listeners,
        item.getListeners()));
    holder.bitrate.setText(getContext().getString(R.string.x_kbps, item
        .getBitRate()));

    if (mLocation == null) {
      holder.distance.setVisibility(View.GONE);
      // With no distance label shown, the bitrate moves to the right edge; when a distance is
      // shown it is centered instead.
      holder.bitrate.setGravity(Gravity.RIGHT);
    } else {
      double dist = 0;
      if (sDistanceCache.containsKey(item.getId())) {
        dist = sDistanceCache.get(item.getId());
        holder.distance.setVisibility(View.VISIBLE);
        holder.bitrate.setGravity(Gravity.CENTER_HORIZONTAL);
      } else {
        try {
          // Fails with an exception when the feed has no counties or the coordinates do not parse;
          // the catch below hides the distance for that row instead.
          County county = item.getCounties().get(0);
          double latitude = Double.parseDouble(county.getLatitude());
          double longitude = Double.parseDouble(county.getLongitude());

          Location destination = new Location("radioreference.com");
          destination.setLatitude(latitude);
          destination.setLongitude(longitude);
          // Metres to kilometres to miles: 16093.44 m becomes 16.09344 km, times 0.6213712 gives
          // 10.0 miles.
          dist = mLocation.distanceTo(destination) / 1000;
          // Convert to miles
          dist *= 0.62137120962142944;
          // Only successful distances are cached, so a failing feed is retried each time its row
          // is drawn.
          sDistanceCache.put(item.getId(), dist);
          holder.distance.setVisibility(View.VISIBLE);
          holder.bitrate.setGravity(Gravity.CENTER_HORIZONTAL);
        } catch (Exception e) {
          holder.distance.setVisibility(View.GONE);
          holder.bitrate.setGravity(Gravity.RIGHT);
        }
      }
      // Text is set even when the distance is hidden after a failure; "#.##" drops trailing zeros,
      // so 10.0 shows as "10" and 3.14159 as "3.14".
      holder.distance.setText(getContext().getString(R.string.x_distance,
          sFormat.format(dist)));
    }


    holder.genre.setText(item.getGenre());
    // The place label uses only the first county; a feed with none has it hidden.
    if (item.getCounties() == null || item.getCounties().size() == 0) {
      holder.location.setVisibility(View.GONE);
    } else {
      County county = item.getCounties().get(0);
      holder.location
          .setText(getContext().getString(R.string.feed_description,
              county.getName(), county.getStateName(),
              county.getCountryName()));
      holder.location.setVisibility(View.VISIBLE);
    }
    return convertView;
  }

  /**
   * Caches a row's TextViews so rebinding a recycled row only sets text.
   */
  private static final class ViewHolder {
    TextView title;
    TextView listeners;
    TextView bitrate;
    TextView distance;
    TextView genre;
    TextView location;
  }
}

/*
 * Loads radio feeds in one of four modes: nearby, favorites, top list or by county. The caller
 * chooses the mode with the builder-style setters before the load runs. getData takes the first
 * active mode in that fixed priority and throws when none is set. Each mode tries
 * loadCacheIfPossible, then reads persistence and filters with matchQuery's case-insensitive match
 * on the description. County and favorite results are sorted by description, while top feeds keep
 * the listener order of the query.
 */
package com.bralaria.scanner.ui.loaders;

import android.content.Context;
import android.location.Location;

import com.bralaria.persistence.Constraint;
import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.SqlAdapter;
import com.bralaria.scanner.bean.CountyDistance;
import com.bralaria.scanner.bean.Favorite;
import com.bralaria.scanner.util.NearestLocationHelper;
import com.radioreference.model.County;
import com.radioreference.model.Feed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedsLoader extends ListLoader<Feed> {
  /**
   * Cap on the number of matching feeds that nearby mode returns.
   */
  private static final int NEARBY_FEEDS_LIMIT = 20;
  /**
   * -1 means unset; setCountyId stores a real id, which selects county mode when no
   * higher-priority mode is active.
   */
  private long mCounty = -1;
  /**
   * -1 means no top list; any other value becomes the row limit of the query.
   */
  private int mTop = -1;
  private boolean mFavorite;
  private boolean mNearby;
  private Location mLocation;
  /**
   * Orders feeds by description ignoring case, for the county and favorites modes.
   */
  private final Comparator<Feed> mAlphabeticalSorter = new Comparator<Feed>() {
    @Override public int compare(Feed lhs, Feed rhs) {
      return lhs.getDescription().compareToIgnoreCase(rhs.getDescription());
    }
  };

  public FeedsLoader(Context context, String query, List<Feed> cache) {
    super(context, query, cache);
  }

  @Override List<Feed> getData() {
    List<Feed> feeds;
    // The order of checks sets priority, so if both activateNearby and setCountyId were called,
    // nearby wins.
    if (mNearby) {
      feeds = loadNearby();
    } else if (mFavorite) {
      feeds = loadFavorites();
    } else if (mTop != -1) {
      feeds = loadTopFeeds();
    } else if (mCounty != -1) {
      feeds = loadFeedsByCounty();
    } else {
      throw new RuntimeException("Could not decide which feeds to load");
    }
    return feeds;
  }

  /**
   * A null query passes every feed; otherwise the lowercased description must contain the
   * lowercased query.
   */
  @Override boolean matchQuery(Feed item) {
    //nothing to match against, so all elements pass the test
    return getQuery() == null ||
        item.getDescription().toLowerCase().contains(getQuery().toLowerCase());
  }

  private List<Feed> loadNearby() {
    List<Feed> feeds = new ArrayList<Feed>();
    // With no location there is nothing to measure distance from, so an empty list is returned
    // without consulting the cache.
    if (mLocation == null) {
      return feeds;
    }
    if (!loadCacheIfPossible(feeds)) {
      //counties sorted by distance to the location
      List<CountyDistance> holders = NearestLocationHelper.getSortedCounties(getContext(), mLocation);
      for (CountyDistance countyDistance : holders) {
        // Counties come nearest first, so stopping at the limit keeps the closest feeds; a feed
        // shared by several counties is kept once, under the nearest one.
        for (Feed feed : countyDistance.county.getFeeds()) {
          if (feeds.contains(feed)) {
            continue;
          }
          // The feed's county list is replaced by just the county it was found through.
          feed.setCounties(Arrays.asList(countyDistance.county));
          if (matchQuery(feed)) {
            feeds.add(feed);
          }
          // Only matching feeds count toward the cap; this break ends the inner loop at exactly 20
          // and the check below ends the outer one.
          if (feeds.size() == NEARBY_FEEDS_LIMIT) {
            break;
          }
        }
        if (feeds.size() == NEARBY_FEEDS_LIMIT) {
          break;
        }
      }
    }
    return feeds;
  }

  private List<Feed> loadTopFeeds() {
    List<Feed> feeds = new ArrayList<Feed>();
    if (loadCacheIfPossible(feeds)) {
      return feeds;
    }
    // At most mTop rows come back, ordered by listeners descending, and the query filters them
    // afterwards, so mTop 25 with the query "fire" keeps only those of the top 25 whose
    // description contains "fire".
    Constraint limitConstraint = new Constraint().limit(mTop).orderBy("listeners DESC");
    List<Feed> deviceResults = Persistence.quick(getContext()).findAll(new Feed(), limitConstraint);
    // A null query would pass every feed, so the results are copied as they are.
    if (getQuery() == null) {
      feeds.addAll(deviceResults);
    } else {
      for (Feed feed : deviceResults) {
        if (matchQuery(feed)) {
          feeds.add(feed);
        }
      }
    }
    return feeds;
  }

  private List<Feed> loadFeedsByCounty() {
    List<Feed> filtered = new ArrayList<Feed>();
    if (loadCacheIfPossible(filtered)) {
      return filtered;
    }
    County county = new County();
    county.setId(mCounty);
    // The county is looked up by id, and its feeds are taken from the full record that comes back.
    County completeCounty = Persistence.quick(getContext()).findFirst(county);
    List<Feed> feeds = completeCounty.getFeeds();
    for (Feed feed : feeds) {
      if (!filtered.contains(feed) && matchQuery(feed)) {
        filtered.add(feed);
      }
    }
    Collections.sort(filtered, mAlphabeticalSorter);
    return filtered;
  }

  private List<Feed> loadFavorites() {
    List<Feed> result = new ArrayList<Feed>();
    if (loadCacheIfPossible(result)) {
      return result;
    }
    // This mode opens its own SqlAdapter so that the favorite list and every feed lookup share one
    // adapter, closed once they are done.
    SqlAdapter persistenceAdapter = Persistence.getSqliteAdapter(getContext());
    List<Favorite> favorites = persistenceAdapter.findAll(Favorite.class);
    for (Favorite favorite : favorites) {
      Feed sample = new Feed();
      sample.setId(favorite.getFeedId());
      // A favorite holds only a feed id, so each full Feed is fetched by an id-only template.
      Feed feed = persistenceAdapter.findFirst(sample);
      if (matchQuery(feed)) {
        result.add(feed);
      }
    }
    persistenceAdapter.close();
    Collections.sort(result, mAlphabeticalSorter);
    return result;
  }

  //builder helpers

  public void setTop(int topList) {
    mTop = topList;
  }

  public void setCountyId(long county) {
    mCounty = county;
  }

  public void activateFavorite() {
    mFavorite = true;
  }

  public void activateNearby() {
    // Nearby mode also needs setGeoPoint, otherwise loadNearby returns an empty list.
    mNearby = true;
  }

  public void setGeoPoint(Location location) {
    mLocation = location;
  }
}

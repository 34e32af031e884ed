/*
 * Holds app-wide flags and counters, each field tagged with a @Preference key. MediaNotification
 * reads an instance through Persistence.quickPref to get the latest feed id. The class has no
 * logic beyond getters and setters, and two of those setters only ever set true.
 */
package com.bralaria.scanner.bean;

import com.bralaria.persistence.pref.Preference;

public class AppState {

    @Preference("has_already_load_top_feeds")
    private boolean mHasAlreadyLoadTopFeeds;
    @Preference("already_launched")
    private boolean mAlreadyLaunched;
    /**
     * Feed id that MediaNotification puts into its "feed_id" intent extra; a fresh instance holds
     * 0.
     */
    @Preference("latest_feed")
    private long mLatestFeed;
    @Preference("launches_counter")
    private int mLaunchesCounter;
    @Preference("already_rated")
    private boolean mAlreadyRated;

    /**
     * One-way: sets the flag to true, and this class offers no way to clear it again.
     */
    public void setHasAlreadyLoadTopFeeds() {
        mHasAlreadyLoadTopFeeds = true;
    }

    public boolean hasAlreadyLoadTopFeeds() {
        return mHasAlreadyLoadTopFeeds;
    }

    /**
     * Like setHasAlreadyLoadTopFeeds, this only ever sets true.
     */
    public void setAlreadyLaunched() {
        this.mAlreadyLaunched = true;
    }

    public boolean hasAlreadyLaunched() {
        return mAlreadyLaunched;
    }

    public long getLatestFeed() {
        return mLatestFeed;
    }

    public void setLatestFeed(long latestFeed) {
        this.mLatestFeed = latestFeed;
    }

    public int getLaunchesCounter() {
        return mLaunchesCounter;
    }

    public void setLaunchesCounter(int launchesCounter) {
        this.mLaunchesCounter = launchesCounter;
    }

    public boolean hasAlreadyRated() {
        return mAlreadyRated;
    }

    public void setAlreadyRated(boolean alreadyRated) {
        this.mAlreadyRated = alreadyRated;
    }

    /**
     * Lists every field, though latestFeed comes second rather than in declaration order.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AppState{");
        sb.append("hasAlreadyLoadTopFeeds=").append(mHasAlreadyLoadTopFeeds);
        sb.append(", latestFeed=").append(mLatestFeed);
        sb.append(", alreadyLaunched=").append(mAlreadyLaunched);
        sb.append(", launchesCounter=").append(mLaunchesCounter);
        sb.append(", alreadyRated=").append(mAlreadyRated);
        sb.append('}');
        return sb.toString();
    }
}

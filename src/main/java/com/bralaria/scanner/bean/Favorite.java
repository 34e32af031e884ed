/*
 * Value object that pairs a favorite's own id with a feed id; equality and hashing both use the
 * two ids.
 */
package com.bralaria.scanner.bean;

public class Favorite {
    private long id;
    private long feedId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    /**
     * Two favorites are equal only when both id and feedId match, so the same feed under different
     * ids is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Favorite)) return false;

        Favorite favorite = (Favorite) o;

        if (feedId != favorite.feedId) return false;
        if (id != favorite.id) return false;

        return true;
    }

    /**
     * Folds each long's high and low halves together by XOR, then combines them with 31: id 1 and
     * feedId 2 give 31 * 1 + 2 = 33.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (feedId ^ (feedId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Favorite{");
        sb.append("id=").append(id);
        sb.append(", feedId=").append(feedId);
        sb.append('}');
        return sb.toString();
    }
}

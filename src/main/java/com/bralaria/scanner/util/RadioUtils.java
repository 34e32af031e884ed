/*
 * Builds a feed's stream address by appending its mount path to a fixed relay host on port 80.
 */
package com.bralaria.scanner.util;

import com.radioreference.model.Feed;

public class RadioUtils {

    public static String getStreamUrl(Feed feed) {
        return String.format("http://relay.radioreference.com:80%s", feed.getMount());
    }

}

/*
 * Builds request bodies by hand as JSON text.
 */
package com.welvolor.fishing.common.http;

/**
 * JSON bodies of the API requests.
 */
public class RequestJson {
    public static String notifyFishLocation(int fishFeedId) {
        // For id 7 this gives {"fishFeed_id":7}.
        return "{\"fishFeed_id\":" + fishFeedId + "}";
    }
}

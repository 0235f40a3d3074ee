/*
 * Builds YouTube search requests and links. searchForID builds a new Retrofit RestAdapter on each
 * call from the configured host and log level, and hands the term and the caller's callback to
 * YoutubeNetworkService.videos, so the result arrives asynchronously. getVideoID reads
 * items[0].id.videoId from a search response, and the two URL builders assemble results and embed
 * links from the constants. Each helper returns null for null input.
 */
package com.dorbevan.api;

import android.net.Uri;

import com.dorbevan.Config;
import com.dorbevan.api.retrofit.YoutubeNetworkService;
import com.dorbevan.commons.model.youtube.SearchResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;

/**
 * YouTube search and link helpers
 */
public final class YouTubeAPI {

    private static final String YOUTUBE_FULLSCREEN = "www.youtube.com";
    private static final String SEARCH_QUERY = "search_query";
    private static final String AUTOPLAY = "autoplay";
    private static final String RESULTS = "results";
    private static final String EMBED = "embed";

    private YouTubeAPI() {
    }

    public static void searchForID(final String searchTerm, final Callback<SearchResponse> callback) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.currentConfiguration.YOUTUBE_HOST)
                .setLogLevel(Config.currentConfiguration.NETWORK_LOG_LEVEL)
                .build();

        YoutubeNetworkService service = restAdapter.create(YoutubeNetworkService.class);

        service.videos(searchTerm, callback);
    }

    public static String getVideoID(JSONObject response) {
        if(response == null) {
            return null;
        }
        String id = null;
        try {
            // Only the first item is read; an empty items array, a missing key or a wrong type
            // throws JSONException, which is printed and leaves id null.
            id = response.getJSONArray("items").getJSONObject(0).getJSONObject("id").getString("videoId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getRegularSearchURL(String query) {
        if(query == null) {
            return null;
        }

        return new Uri.Builder().scheme("http").authority(YOUTUBE_FULLSCREEN).path(RESULTS).appendQueryParameter(SEARCH_QUERY, query).toString();
    }

    public static String getRegularVideoURL(String videoID) {
        if(videoID == null) {
            return null;
        }

        return new Uri.Builder().scheme("http").authority(YOUTUBE_FULLSCREEN).path("embed/" + videoID).appendQueryParameter(AUTOPLAY, "1").toString();
    }
}

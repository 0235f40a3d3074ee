/*
 * Retrofit search call for query term q that asks only for ids, at most one result and no
 * safe-search filter, with the key built into the path.
 */
package com.dorbevan.api.retrofit;

import com.dorbevan.commons.model.youtube.SearchResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface YoutubeNetworkService {
    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    @GET("/youtube/v3/search?part=id&maxResults=1&safeSearch=none&key=" + API_KEY)
    void videos(@Query("q") String term, Callback<SearchResponse> response);

}

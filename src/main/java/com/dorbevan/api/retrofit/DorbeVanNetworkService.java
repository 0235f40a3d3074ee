/*
 * Declares the REST endpoints of the API as a Retrofit 1 interface, which Retrofit turns into a
 * working client at runtime. Each method is asynchronous: it returns void and passes the parsed
 * response, or the failure, to its Callback. Include field lists are built from the constants and
 * joined into the path strings at compile time, so the server receives them as literal query text.
 * No method declares a user token, API version or headers, so those have to be added elsewhere on
 * each request.
 */
package com.dorbevan.api.retrofit;

import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.model.ApplicationRemoteSettings;
import com.dorbevan.commons.model.ArtistResponse;
import com.dorbevan.commons.model.ArtistsResponse;
import com.dorbevan.commons.model.AutocompleteResponse;
import com.dorbevan.commons.model.Filters;
import com.dorbevan.commons.model.HomeMobileResponse;
import com.dorbevan.commons.model.MixResponse;
import com.dorbevan.commons.model.MusicPlayerResponse;
import com.dorbevan.commons.model.NextMix;
import com.dorbevan.commons.model.NotificationPreferencesResponse;
import com.dorbevan.commons.model.PaginatedAutocompleteResponse;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.commons.model.Review;
import com.dorbevan.commons.model.Reviews;
import com.dorbevan.commons.model.SignupResponse;
import com.dorbevan.commons.model.Track;
import com.dorbevan.commons.model.Tracks;
import com.dorbevan.commons.model.User;
import com.dorbevan.commons.model.Users;
import com.dorbevan.commons.model.apiresponses.HomeFeedResponse;
import com.dorbevan.commons.model.apiresponses.NewMixSetResponse;
import com.dorbevan.commons.model.events.Event;
import com.dorbevan.commons.model.nlp.SearchMixSetResponse;
import com.dorbevan.commons.model.v3.GetFriendsResponse;
import com.dorbevan.commons.model.v3.MixAutocompleteResponse;
import com.dorbevan.commons.model.v3.TimelineResponse;
import com.dorbevan.commons.model.youtube.UsernameAvailabilityCheck;
import com.dorbevan.explore.model.Filter;
import com.dorbevan.explore.model.response.AlgoliaResponse;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface DorbeVanNetworkService {
    /**
     * Per-mix fields joined with '+'. The mix-set constants below wrap them in mixes[...], and
     * nextMix appends them bare at top level.
     */
    static final String STANDARD_MIX_INCLUDE = "artist_tags+targeting_params+liked+user[followed]+length+likes_count";
    /**
     * Fields for the current track and for the upcoming next_track, each in its own bracketed
     * sub-include. nextTrack, skipTrack, playMix and tracksPlayed append it.
     */
    static final String STANDARD_TRACK_INCLUDE = "track[duration+artist_details]+next_track[duration+faved+artist_details]";
    /**
     * Leaves the mixes[ bracket open. It expands to 'relative_name+targeting_params+mixes[<mix
     * fields>+feed_story[activities[actor]]'. Whoever splices it must close mixes with ']' and
     * then close its own wrapper, as LOGIN_INCLUDE and timeline do with ']+pagination]'.
     */
    static final String PLAYER_MIXSET_INCLUDE = "relative_name+targeting_params+mixes[" + STANDARD_MIX_INCLUDE + "+feed_story[activities[actor]]";
    /**
     * Unlike the player constant, this one is balanced: mixes[...] is closed and pagination is a
     * set-level field, so callers only wrap it in listened_mix_set[...].
     */
    static final String LISTENED_MIXSET_INCLUDE = "relative_name+targeting_params+mixes[" + STANDARD_MIX_INCLUDE + "]+pagination";
    /**
     * Trunk sections used alone by homeShortcuts and placed inside the trunk_include part of
     * LOGIN_INCLUDE.
     */
    static final String STANDARD_TRUNK_INCLUDE = "android_home_sponsored_mix[user+targeting_params]+home_feed[pagination]+listening_quota";
    /**
     * Carries two query parameters in one string. Everything before '&trunk_include=' is the user
     * include list, and everything after it asks for trunk sections: sidebar_android, the standard
     * trunk sections, activity_counts, the player mix set closed by ']+pagination]', then the
     * listened mix set. updatePassword spells out the same text literally, so edits here do not
     * reach it.
     */
    static final String LOGIN_INCLUDE = "profile+location+followed+profile_counts+auth_token+connected_facebook_user+owner+tracking_settings+demographics&trunk_include=sidebar_android+" + STANDARD_TRUNK_INCLUDE + "+activity_counts" + "+player_mix_set[" + PLAYER_MIXSET_INCLUDE + "]+pagination]" + "+listened_mix_set[" + LISTENED_MIXSET_INCLUDE + "]";

    @GET("/settings/android.json")
    void applicationSettings(@Query("app_version") String app_version, Callback<ApplicationRemoteSettings> cb);

    /**
     * The login goes in the query string, next to the include parameters; the password goes in the form body.
     */
    @FormUrlEncoded
    @POST("/sessions.json?include=" + LOGIN_INCLUDE)
    void login(@Query("login") String username, @Field("password") String key, Callback<ProfileResponse> cb);

    /**
     * Exchanges a Facebook access token for a session. It uses the same include text as password
     * login, so every login path yields the same ProfileResponse shape.
     */
    @GET("/callback/facebook_from_iphone.json?include=" + LOGIN_INCLUDE)
    void loginFacebook(@Query("access_token") String new_access_token, Callback<ProfileResponse> cb);

    /**
     * Google sign-in passes an authorization code as 'code' and gets the same include set as the
     * other logins.
     */
    @GET("/auth/google-plus/authorize_code.json?include=" + LOGIN_INCLUDE)
    void loginGoogle(@Query("code") String code, Callback<ProfileResponse> cb);

    /**
     * Only the password goes in the form body; login, email and the agree_to_terms number go in
     * the query string. The include list differs from LOGIN_INCLUDE: it has no location and no
     * trunk_include, but it adds targeting_params and collections[length+mixes].
     */
    @FormUrlEncoded
    @POST("/users.json?include=profile+followed+profile_counts+auth_token+connected_facebook_user+owner+tracking_settings+demographics+targeting_params+collections[length+mixes]")
    void signup(@Query("user[login]") String username, @Field("user[password]") String key, @Query("user[email]") String email, @Query("user[agree_to_terms]") int yes, Callback<SignupResponse> cb);

    @GET("/trunk.json?include=" + STANDARD_TRUNK_INCLUDE)
    void homeShortcuts(Callback<HomeMobileResponse> cb);

    /**
     * Asks for the same trunk sections as LOGIN_INCLUDE's trunk part, with sidebar_android placed
     * after the standard sections. It is written out literally, so a change to the constants does
     * not reach this request.
     */
    @GET("/trunk.json?include=android_home_sponsored_mix[user+targeting_params]+home_feed[pagination]+listening_quota+sidebar_android+activity_counts+player_mix_set[relative_name+targeting_params+mixes[artist_tags+targeting_params+liked+user[followed]+length+likes_count+feed_story[activities[actor]]]+pagination]+listened_mix_set[relative_name+targeting_params+mixes[artist_tags+targeting_params+liked+user[followed]+length+likes_count]+pagination]")
    void homeMobile(Callback<HomeMobileResponse> cb);

    /**
     * Asks for the sidebar section alone, parsed into the same HomeMobileResponse type as the
     * fuller trunk calls.
     */
    @GET("/trunk.json?include=sidebar_android")
    void sidebar(Callback<HomeMobileResponse> cb);

    /**
     * Only the player and listened mix sets, built from the same constants and closing brackets as
     * LOGIN_INCLUDE's trunk part.
     */
    @GET("/trunk.json?include=player_mix_set[" + PLAYER_MIXSET_INCLUDE + "]+pagination]" + "+listened_mix_set[" + LISTENED_MIXSET_INCLUDE + "]")
    void timeline(Callback<HomeMobileResponse> cb);

    @GET("/home-feed.json")
    void homeFeed(@Query("page") int page, Callback<HomeFeedResponse> cb);

    @GET("/who_to_follow.json")
    void suggestedFriends(Callback<GetFriendsResponse> cb);

    /**
     * search_key fills one path segment and is URL-encoded by default, so a '/' in it becomes %2F
     * and cannot add segments.
     */
    @GET("/who_to_follow/facebook/{search_key}.json")
    void facebookFriends(@Path("search_key") String search_key, Callback<GetFriendsResponse> cb);

    @GET("/who_to_follow/google_plus/{search_key}.json")
    void googleFriends(@Path("search_key") String search_key, Callback<GetFriendsResponse> cb);

    @GET("/who_to_follow/facebook/reload.json")
    void reloadFacebookFriends(Callback<GetFriendsResponse> cb);

    @GET("/who_to_follow/google_plus/reload.json")
    void reloadGoogleFriends(Callback<GetFriendsResponse> cb);

    @POST("/who_to_follow/{friend_id}/hide.json")
    void hideFriendRequest(@Path("friend_id") int friend_id, Callback<GetFriendsResponse> cb);

    @GET("/users/check_username.json")
    void checkUsername(@Query("login") String username, Callback<UsernameAvailabilityCheck> cb);

    @GET("/users/{user_id}/favorite_tracks.json")
    void favoriteTracks(@Path("user_id") int user_id, @Query("page") int page, @Query("per_page") int per_page, Callback<Tracks> cb);

    @GET("/tracks/{track_id}/fav.json")
    void favoriteTrack(@Path("track_id") int track_id, Callback<Track> cb);

    @GET("/tracks/{track_id}/unfav.json")
    void unfavoriteTrack(@Path("track_id") int track_id, Callback<Track> cb);

    /**
     * The format=json here is fixed path text. The include list comes from the caller, so each
     * caller chooses the mix-set fields.
     */
    @GET("/mix_sets/{smart_id}.json?format=json")
    void mixset(@Path("smart_id") String smart_id, @Query("include") String queryString, Callback<NewMixSetResponse> cb);

    /**
     * page is sent without URL encoding, so a caller can pass an already-encoded or compound value
     * and it reaches the server as written.
     */
    @GET("/explore_filters/android.json?include=mix_set[mixes[artist_tags+targeting_params+liked+user[followed]+length+likes_count]+pagination+targeting_params]")
    void exploreFiltersDev(@Query(value = "page", encodeValue = false) String page, @Query("per_page") int per_page, Callback<Filters> cb);

    /**
     * Each element of filters becomes its own filters[] parameter, using the element's string
     * form. An empty list adds no filters[] parameter at all.
     */
    @GET("/algolia/browse.json?include=mix_set[mixes[artist_tags+targeting_params+liked+user[followed]+length+likes_count]+pagination+targeting_params]")
    void algoliaBrowse(@Query("filters[]") List<Filter> filters, @Query("page") int page, @Query("per_page") int per_page, Callback<AlgoliaResponse> cb);

    @GET("/algolia/search.json")
    void algoliaSearch(@Query("q")String query, Callback<AlgoliaResponse> calllback);

    @GET("/users/{user_id}/timeline.json?include=activities[pretty_name+target[user+artist_details]]+pagination")
    void userActivities(@Path("user_id") int user_id, @Query("page") int page, Callback<TimelineResponse> cb);

    /**
     * play_token picks the playback set in the path, while mix_id and smart_id go in the query.
     * The other /sets/ calls below follow this same shape.
     */
    @GET("/sets/{play_token}/next.json?include=" + STANDARD_TRACK_INCLUDE)
    void nextTrack(@Query("mix_id") int mix_id, @Query("smart_id") String smart_id, @Path("play_token") String play_token, Callback<MusicPlayerResponse> cb);

    @GET("/sets/{play_token}/skip.json?include=" + STANDARD_TRACK_INCLUDE)
    void skipTrack(@Query("mix_id") int mix_id, @Query("smart_id") String smart_id, @Path("play_token") String play_token, Callback<MusicPlayerResponse> cb);

    /**
     * Same as nextTrack plus play_type in the query.
     */
    @GET("/sets/{play_token}/play.json?include=" + STANDARD_TRACK_INCLUDE)
    void playMix(@Query("mix_id") int mix_id, @Query("smart_id") String smart_id, @Query("play_type") String play_type, @Path("play_token") String play_token, Callback<MusicPlayerResponse> cb);

    /**
     * path goes in unencoded after the leading slash, so a multi-segment value such as 'a/b.json'
     * yields '/a/b.json' with its slash kept.
     */
    @GET("/{path}")
    void nextMixsetPage(@Path(value = "path", encode = false) String path, Callback<NewMixSetResponse> cb);

    /**
     * Each id becomes a separate ids[] parameter; for example, {3, 7} gives ids[]=3&ids[]=7, and
     * an empty array sends none.
     */
    @POST("/artists/follow_many.json")
    void followArtists(@Query("ids[]") int[] ids, Callback<APIResponseObject> cb);

    @POST("/artists/{artist_id}/follow.json")
    void followArtist(@Path("artist_id") int artist_id, Callback<ArtistResponse> cb);

    @POST("/artists/{artist_id}/unfollow.json")
    void unfollowArtist(@Path("artist_id") int artist_id, Callback<ArtistResponse> cb);

    /**
     * user_path is unencoded and may span several segments. Following a user is a GET here, while
     * the artist versions above use POST.
     */
    @GET("/{user_path}/follow.json")
    void followUser(@Path(value = "user_path", encode = false) String path, Callback<ProfileResponse> cb);

    @GET("/{user_path}/unfollow.json")
    void unfollowUser(@Path(value = "user_path", encode = false) String path, Callback<ProfileResponse> cb);

    @GET("/artists/similar_artists.json?include=search")
    void similarArtists(@Query("ids[]") int[] ids, Callback<ArtistsResponse> cb);

    @GET("/artists/search.json?include=search")
    void searchArtists(@Query("q") String query, @Query("per_page") int per_page, Callback<ArtistsResponse> cb);

    /**
     * The fields here are separated by a comma, not '+'.
     */
    @GET("/users/{user_id}/notification_preferences.json?include=push,emails")
    void notificationSettings(@Path("user_id") int user_id, Callback<NotificationPreferencesResponse> cb);

    /**
     * Each map entry becomes its own query parameter on the PUT, with the key as the name and the
     * Boolean's text, 'true' or 'false', as the value.
     */
    @PUT("/users/{user_id}/notification_preferences.json?include=push,emails")
    void updateNotificationSettings(@Path("user_id") int user_id, @QueryMap Map<String,Boolean> push_settings, Callback<NotificationPreferencesResponse> cb);

    @GET("/mixes/{mix_id}/reviews.json")
    void mixComments(@Path("mix_id") int mix_id,  @Query("page") int page, @Query("per_page") int per_page, Callback<Reviews> cb);

    /**
     * The comment text travels URL-encoded in the query string as review[body], not in a request
     * body.
     */
    @POST("/reviews.json")
    void addMixComment(@Query("review[mix_id]") int mix_id, @Query("review[body]") String comment, Callback<Review> cb);

    @POST("/reviews/{comment_id}/flag.json")
    void reportComment(@Path("comment_id") int comment_id, Callback<Object> cb);

    /**
     * duration and artist_details are requested at top level and again inside the track[...] part
     * of STANDARD_TRACK_INCLUDE.
     */
    @GET("/sets/{play_token}/tracks_played.json?include=duration+artist_details+" + STANDARD_TRACK_INCLUDE)
    void tracksPlayed(@Query("mix_id") int mix_id, @Query("smart_id") String smart_id, @Path("play_token") String play_token, Callback<Tracks> calllback);

    /**
     * STANDARD_MIX_INCLUDE is appended after the closed mix_set[...] bracket, so its fields apply
     * at top level, not inside mixes.
     */
    @GET("/sets/{play_token}/next_mix.json?include=mix_set[mixes+pagination+targeting_params]+" + STANDARD_MIX_INCLUDE)
    void nextMix(@Query("mix_id") int mix_id, @Query("smart_id") String smart_id, @Path("play_token") String play_token, Callback<NextMix> calllback);

    /**
     * Pause and resume send only mix_id and play_token, without smart_id.
     */
    @GET("/sets/{play_token}/pause.json")
    void pauseTrack(@Query("mix_id") int mix_id, @Path("play_token") String play_token, Callback<Object> calllback);

    @GET("/sets/{play_token}/resume.json")
    void resumeTrack(@Query("mix_id") int mix_id, @Path("play_token") String play_token, Callback<Object> calllback);

    @GET("/tracks/{track_id}/report_error.json")
    void reportTrackError(@Path("track_id") int track_id, Callback<Object> calllback);

    /**
     * Like nextTrack, plus the reported track's id as track_id.
     */
    @GET("/sets/{play_token}/report.json")
    void reportTrack(@Query("mix_id") int mix_id, @Query("smart_id") String smart_id, @Path("play_token") String play_token, @Query("track_id") int track_id, Callback<Object> calllback);

    @GET("/mixes/{mix_id}/like.json")
    void likeMix(@Path("mix_id") int mix_id, Callback<MixResponse> calllback);

    @GET("/mixes/{mix_id}/unlike.json")
    void unlikeMix(@Path("mix_id") int mix_id, Callback<MixResponse> calllback);

    /**
     * Multipart PUT: each entry of params becomes one named part. The long include returns the
     * refreshed user with profile, collections and timeline.
     */
    @PUT("/users/{user_id}.json?include=profile+profile_counts+collections[length+mixes]+timeline[pagination+activities[pretty_name+target[user+artist_details]]]+followed+web_preferences+auth_token+connected_facebook_user+owner+tracking_settings+demographics+targeting_params")
    @Multipart
    void updateUser(@Path("user_id") int user_id, @PartMap Map<String, Object> params, Callback<User> calllback);

    /**
     * Both follower lists take the same unencoded multi-segment user path as followUser, plus
     * paging.
     */
    @GET("/{user_path}/followed_by_users.json?include=pagination+followed+profile_counts+location_summary")
    void userFollowers(@Path(value = "user_path", encode = false) String path, @Query("page") int page, @Query("per_page") int per_page, Callback<Users> cb);

    @GET("/{user_path}/follows_users.json?include=pagination+followed+profile_counts+location_summary")
    void userFollowing(@Path(value = "user_path", encode = false) String path, @Query("page") int page, @Query("per_page") int per_page, Callback<Users> cb);

    /**
     * Overloaded with the String version below, and Java picks between them by argument type. Both
     * request /users/<value>.json with an include list chosen by the caller.
     */
    @GET("/users/{user_id}.json")
    void user(@Path("user_id") int user_id, @Query("include") String queryString, Callback<ProfileResponse> cb);

    @GET("/users/{user_name}.json")
    void user(@Path("user_name") String user_name, @Query("include") String queryString, Callback<ProfileResponse> cb);

    @GET("/mixes/{mix_id}.json")
    void mix(@Path("mix_id") int mix_id, Callback<MixResponse> calllback);

    @GET("/search/mix_autocomplete.json?include=artist_tags+targeting_params+liked+user[followed]+length+likes_count+pagination")
    void searchMixes(@Query("q") String query, @Query("per_page") int per_page, @Query("page") int page, Callback<MixAutocompleteResponse> cb);

    @GET("/search/user_autocomplete.json")
    void searchUsers(@Query("q") String query, @Query("per_page") int per_page, @Query("page") int page, Callback<PaginatedAutocompleteResponse> cb);

    @GET("/search/say.json")
    void searchFreeForm(@Query("q") String query, Callback<SearchMixSetResponse> calllback);

    /**
     * slug replaces the whole path unencoded, so it may be any relative path on the API host. A
     * numeric id goes through mix(int) instead.
     */
    @GET("/{slug}")
    void mix(@Path(value = "slug", encode = false) String slug, Callback<MixResponse> calllback);

    @GET("/search/autocomplete.json")
    void autocomplete(@Query("q") String query, Callback<AutocompleteResponse> calllback);

    /**
     * email and source go in the query string of the POST.
     */
    @POST("/send_user_token.json")
    void resetPassword(@Query("email") String email, @Query("source") String source, Callback<APIResponseObject> calllback);

    /**
     * The new password and user_token go in the form body. A successful change returns the same
     * profile and trunk shape as login.
     */
    @FormUrlEncoded
    @POST("/update_password.json?include=profile+location+followed+profile_counts+auth_token+connected_facebook_user+owner+tracking_settings+demographics&trunk_include=sidebar_android+android_home_sponsored_mix[user+targeting_params]+home_feed[pagination]+listening_quota+activity_counts+player_mix_set[relative_name+targeting_params+mixes[artist_tags+targeting_params+liked+user[followed]+length+likes_count+feed_story[activities[actor]]]+pagination]+listened_mix_set[relative_name+targeting_params+mixes[artist_tags+targeting_params+liked+user[followed]+length+likes_count]+pagination]")
    void updatePassword(@Field("user[password]") String newPassword, @Field("user_token") String userToken, Callback<ProfileResponse> calllback);

    /**
     * Each map entry becomes a query parameter using its value's string form. This path has no
     * .json suffix, unlike the other endpoints.
     */
    @POST("/events")
    void logEvent(@QueryMap Map<String, Object> params, Callback<Event> calllback);
}

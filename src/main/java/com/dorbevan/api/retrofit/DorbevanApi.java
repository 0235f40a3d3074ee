/*
 * Wraps each remote call of the injected network service in a RetryableCallback, so callers get
 * back a request id string rather than a result. Each public request method copies its arguments
 * into final locals and builds an anonymous RequestCallback whose request() passes those values,
 * plus the Retrofit callback supplied by the wrapper, to networkService(). The method then hands
 * the caller's E8Callback (or null) and a silent flag to the wrapper. The silent flag is instance
 * state that silently() sets on a fresh copy, and a few logging and reporting calls pass true
 * regardless of it. Some methods first derive request values: include strings chosen by whose
 * profile is fetched, paths stripped of a leading slash and given a .json suffix, or artist lists
 * flattened to id arrays.
 */
package com.dorbevan.api.retrofit;

import android.content.Context;

import com.dorbevan.api.retrofit.RetryableCallback.RequestCallback;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.model.ApplicationRemoteSettings;
import com.dorbevan.commons.model.Artist;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import timber.log.Timber;

/**
 * Instances come from dependency injection, from the Context constructor, or as silent copies.
 * Every request method dereferences app, and every request() body dereferences networkService, so
 * both must be set before any call.
 */
public final class DorbevanApi {

    /**
     * Field-injected. It is handed to every RetryableCallback and also read for the event tracker,
     * the version manager and current-user data.
     */
    @Inject DorbevanApp app;
    /**
     * Read through networkService() inside each request() body, so the service used is whatever
     * this field holds when request() runs.
     */
    @Inject DorbeVanNetworkService networkService;

    private DorbeVanNetworkService networkService() {
        return networkService;
    }

    /**
     * No-argument constructor for the injector, which fills app and networkService afterwards. A
     * request method called before injection completes would dereference null.
     */
    @Inject
    DorbevanApi() {}

    /**
     * Takes the service from the application component. The Context must belong to an DorbevanApp
     * application or the cast throws ClassCastException.
     */
    public DorbevanApi(Context ctx) {
        app = (DorbevanApp) ctx.getApplicationContext();
        // Takes the service from the application's component instead of waiting for field
        // injection, so this instance is usable as soon as the constructor returns.
        networkService = app.getComponent().networkService();
    }

    /**
     * Used by silently() to copy the two collaborators. The silent field keeps its default of
     * false until the caller sets it.
     */
    private DorbevanApi(DorbevanApp dorbevanApp, DorbeVanNetworkService networkService) {
        this.app = dorbevanApp;
        this.networkService = networkService;
    }

    /**
     * Returns a new instance that shares app and networkService and has silent set to true. This
     * instance is left unchanged, so only calls made through the copy pass true to their wrappers.
     * For example, api.silently().mix(5, cb) is silent while api.mix(5, cb) still uses this
     * object's flag.
     */
    public DorbevanApi silently() {
        DorbevanApi cloneOfApi = new DorbevanApi(app, networkService);
        cloneOfApi.silent = true;
        return cloneOfApi;
    }
    /**
     * Read when each request method constructs its wrapper, so it affects only requests started
     * through this object. Defaults to false.
     */
    private boolean silent;

    /**
     * The two constants name the same host and differ only in scheme.
     */
    public static final String INSECURE_API_URL = "http://8tracks.com";
    public static final String SECURE_API_URL = "https://8tracks.com";

    public String autocomplete(@Query("q") final String query, final E8Callback<AutocompleteResponse> callback) {
        RetryableCallback<AutocompleteResponse> callback1 = new RetryableCallback<AutocompleteResponse>(app, callback, new RequestCallback<AutocompleteResponse>() {
            @Override
            public void request(Callback<AutocompleteResponse> unmanagedCallback) {
                networkService().autocomplete(query, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Joins every context entry into one suffix of URL-encoded '&context[]=' pairs and sends it
     * glued to the page number, since int plus String concatenates. Example: page 2 with contexts
     * 'rock' and 'hip hop' gives '2&context[]=rock&context[]=hip+hop', because URLEncoder turns
     * spaces into '+'. An empty list leaves just '2', and a null list throws NullPointerException
     * in the loop.
     */
    public String exploreFiltersDev(ArrayList<String> context, @Query("page_type") final int page, @Query("per_page") final int perPage, final E8Callback<Filters> callback){
        String filterString = "";
        for (String contextString : context){
            try {
                // If encode throws, the += assignment never happens, so only that entry is left
                // out and the rest are kept. UTF-8 is a charset every Java platform must support.
                filterString += "&context[]="+URLEncoder.encode(contextString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Timber.e("uncaught encoding exception", e);
            }
        }
        // A final copy is needed because the anonymous class can capture only final or effectively
        // final locals, and filterString was reassigned in the loop.
        final String finalFilterString = filterString;
        RetryableCallback<Filters> callback1 = new RetryableCallback<Filters>(app, callback, new RetryableCallback.RequestCallback<Filters>() {
            @Override
            public void request(Callback<Filters> unmanagedCallback) {
                networkService().exploreFiltersDev(page+finalFilterString, perPage, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * The search key is forwarded as given. facebookFriends and googleFriends build identical
     * wrappers and differ only in the service method they call.
     */
    public String facebookFriends(final @Path("search_key") String searchKey, final E8Callback<GetFriendsResponse> callback) {
        RetryableCallback<GetFriendsResponse> callback1 = new RetryableCallback<GetFriendsResponse>(app, callback, new RequestCallback<GetFriendsResponse>() {
            @Override
            public void request(Callback<GetFriendsResponse> unmanagedCallback) {
                networkService().facebookFriends(searchKey, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Takes only the callback and delivers the same GetFriendsResponse type as facebookFriends.
     */
    public String reloadFacebookFriends(final E8Callback<GetFriendsResponse> callback) {
        RetryableCallback<GetFriendsResponse> callback1 = new RetryableCallback<GetFriendsResponse>(app, callback, new RequestCallback<GetFriendsResponse>() {
            @Override
            public void request(Callback<GetFriendsResponse> unmanagedCallback) {
                networkService().reloadFacebookFriends(unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Same shape as facebookFriends, calling googleFriends on the service.
     */
    public String googleFriends(final @Path("search_key") String searchKey, final E8Callback<GetFriendsResponse> callback) {
        RetryableCallback<GetFriendsResponse> callback1 = new RetryableCallback<GetFriendsResponse>(app, callback, new RequestCallback<GetFriendsResponse>() {
            @Override
            public void request(Callback<GetFriendsResponse> unmanagedCallback) {
                networkService().googleFriends(searchKey, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Same shape as reloadFacebookFriends, calling reloadGoogleFriends on the service.
     */
    public String reloadGoogleFriends(final E8Callback<GetFriendsResponse> callback) {
        RetryableCallback<GetFriendsResponse> callback1 = new RetryableCallback<GetFriendsResponse>(app, callback, new RequestCallback<GetFriendsResponse>() {
            @Override
            public void request(Callback<GetFriendsResponse> unmanagedCallback) {
                networkService().reloadGoogleFriends(unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Passes a null E8Callback, so the caller gets only the id and no result. Unlike the playback
     * reports, the instance silent flag still applies here.
     */
    public String hideFriendRequest(final @Path("friend_id") int id) {
        RetryableCallback<GetFriendsResponse> callback1 = new RetryableCallback<GetFriendsResponse>(app, null, new RequestCallback<GetFriendsResponse>() {
            @Override
            public void request(Callback<GetFriendsResponse> unmanagedCallback) {
                networkService().hideFriendRequest(id, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Takes no query input. The result arrives through the caller's callback as
     * GetFriendsResponse.
     */
    public String suggestedFriends(final E8Callback<GetFriendsResponse> callback) {
        RetryableCallback<GetFriendsResponse> callback1 = new RetryableCallback<GetFriendsResponse>(app, callback, new RequestCallback<GetFriendsResponse>() {
            @Override
            public void request(Callback<GetFriendsResponse> unmanagedCallback) {
                networkService().suggestedFriends(unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Logs a set API call on the event tracker before building the wrapper, so one log entry is
     * made per call to this method. nextMix, nextTrack, skipTrack, playMix and tracksPlayed share
     * this shape and differ in response type and service method.
     */
    public String nextMix(@Query("mix_id") final int mixId, @Query("smart_id") final String smartID, final @Path("play_token") String token, final E8Callback<NextMix> callback) {
        app.getEventTracker().logSetApiCall();
        RetryableCallback<NextMix> callback1 = new RetryableCallback<NextMix>(app, callback, new RequestCallback<NextMix>() {
            @Override
            public void request(Callback<NextMix> unmanagedCallback) {
                networkService().nextMix(mixId, smartID, token, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Same inputs as nextMix, but the response is delivered as MusicPlayerResponse.
     */
    public String nextTrack(@Query("mix_id") final int mixId, @Query("smart_id") final String smartID, final @Path("play_token") String token, final E8Callback<MusicPlayerResponse> callback) {
        app.getEventTracker().logSetApiCall();
        RetryableCallback<MusicPlayerResponse> callback1 = new RetryableCallback<MusicPlayerResponse>(app, callback, new RequestCallback<MusicPlayerResponse>() {
            @Override
            public void request(Callback<MusicPlayerResponse> unmanagedCallback) {
                networkService().nextTrack(mixId, smartID, token, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Identical to nextTrack apart from calling skipTrack on the service.
     */
    public String skipTrack(@Query("mix_id") final int mixId, @Query("smart_id") final String smartID, final @Path("play_token") String token, final E8Callback<MusicPlayerResponse> callback) {
        app.getEventTracker().logSetApiCall();
        RetryableCallback<MusicPlayerResponse> callback1 = new RetryableCallback<MusicPlayerResponse>(app, callback, new RequestCallback<MusicPlayerResponse>() {
            @Override
            public void request(Callback<MusicPlayerResponse> unmanagedCallback) {
                networkService().skipTrack(mixId, smartID, token, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Like nextTrack with an extra play type string. The token is forwarded after playType,
     * matching the service's argument order.
     */
    public String playMix(@Query("mix_id") final int mixId, @Query("smart_id") final String smartID, @Query("play_type") final String playType, final @Path("play_token") String newPlayToken, final E8Callback<MusicPlayerResponse> callback) {
        app.getEventTracker().logSetApiCall();
        RetryableCallback<MusicPlayerResponse> callback1 = new RetryableCallback<MusicPlayerResponse>(app, callback, new RequestCallback<MusicPlayerResponse>() {
            @Override
            public void request(Callback<MusicPlayerResponse> unmanagedCallback) {
                networkService().playMix(mixId, smartID, playType, newPlayToken, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Also logs before the request. The result type is Tracks rather than a player response.
     */
    public String tracksPlayed(@Query("mix_id") final int mixId, @Query("smart_id") final String smartID, final @Path("play_token") String newPlayToken, final E8Callback<Tracks> callback) {
        app.getEventTracker().logSetApiCall();
        RetryableCallback<Tracks> callback1 = new RetryableCallback<Tracks>(app, callback, new RequestCallback<Tracks>() {
            @Override
            public void request(Callback<Tracks> unmanagedCallback) {
                networkService().tracksPlayed(mixId, smartID, newPlayToken, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Runs without a result: it passes a null callback and a literal true for silent, so this
     * object's silent flag is ignored and nothing is delivered to the caller. The track id is
     * passed last to the service.
     */
    public String reportTrack(@Query("mix_id") final int mixId, @Query("smart_id") final String smartID, final @Path("play_token") String newPlayToken, final @Query("track_id") int trackId) {
        app.getEventTracker().logSetApiCall();
        RetryableCallback<Object> callback1 = new RetryableCallback<Object>(app, null, new RequestCallback<Object>() {
            @Override
            public void request(Callback<Object> unmanagedCallback) {
                networkService().reportTrack(mixId, smartID, newPlayToken, trackId, unmanagedCallback);
            }
        }, true);
        return callback1.getId();
    }

    /**
     * Built like reportTrack, with true for silent and no caller callback. mixId carries no
     * annotation, but that does not change what is forwarded.
     */
    public String pauseTrack(final int mixId, final @Path("play_token") String newPlayToken) {
        app.getEventTracker().logSetApiCall();
        RetryableCallback<Object> callback1 = new RetryableCallback<Object>(app, null, new RequestCallback<Object>() {
            @Override
            public void request(Callback<Object> unmanagedCallback) {
                networkService().pauseTrack(mixId, newPlayToken, unmanagedCallback);
            }
        }, true);
        return callback1.getId();
    }

    /**
     * Mirrors pauseTrack, calling resumeTrack on the service with the same two values.
     */
    public String resumeTrack(final int mixId, final @Path("play_token") String newPlayToken) {
        app.getEventTracker().logSetApiCall();
        RetryableCallback<Object> callback1 = new RetryableCallback<Object>(app, null, new RequestCallback<Object>() {
            @Override
            public void request(Callback<Object> unmanagedCallback) {
                networkService().resumeTrack(mixId, newPlayToken, unmanagedCallback);
            }
        }, true);
        return callback1.getId();
    }

    /**
     * Unlike the playback reports, it does not log a set API call. It is still always silent and
     * has no callback.
     */
    public String reportTrackError(final @Path("track_id") int trackId) {
        RetryableCallback<Object> callback1 = new RetryableCallback<Object>(app, null, new RequestCallback<Object>() {
            @Override
            public void request(Callback<Object> unmanagedCallback) {
                networkService().reportTrackError(trackId, unmanagedCallback);
            }
        }, true);
        return callback1.getId();
    }

    /**
     * The login string is captured as given and forwarded. The answer arrives through the caller's
     * callback as a UsernameAvailabilityCheck.
     */
    public String checkUsername(final @Path("login") String login, final E8Callback<UsernameAvailabilityCheck> callback) {
        RetryableCallback<UsernameAvailabilityCheck> callback1 = new RetryableCallback<UsernameAvailabilityCheck>(app, callback,
                new RequestCallback<UsernameAvailabilityCheck>() {
            @Override
            public void request(Callback<UsernameAvailabilityCheck> unmanagedCallback) {
                networkService().checkUsername(login, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    public String applicationSettings(E8Callback<ApplicationRemoteSettings> callback) {
        // The version is read once, when this method runs, so every invocation of request() for
        // this call reuses the same value.
        final String version = app.getVersionManager().getMajorPointMinorVersion();
        RetryableCallback<ApplicationRemoteSettings> callback1 = new RetryableCallback<ApplicationRemoteSettings>(app, callback, new RequestCallback<ApplicationRemoteSettings>() {
            @Override
            public void request(Callback<ApplicationRemoteSettings> unmanagedCallback) {
                // A null version is sent as an empty string instead of null.
                networkService().applicationSettings(version == null ? "" : version, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * The user id is forwarded as given and is not checked against the current user.
     */
    public String notificationSettings(@Path("user_id") final int userId, final E8Callback<NotificationPreferencesResponse> callback) {
        RetryableCallback<NotificationPreferencesResponse> callback1 = new RetryableCallback<NotificationPreferencesResponse>(app, callback,
                new RequestCallback<NotificationPreferencesResponse>() {
            @Override
            public void request(Callback<NotificationPreferencesResponse> unmanagedCallback) {
                networkService().notificationSettings(userId, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Sends a single field-to-value pair for the current user, with no caller callback. For
     * example, field 'x' and false yields the map {x=false}.
     */
    public String updateNotificationSettings(String field, boolean newValue) {
        final Map<String, Boolean> map = new HashMap<>();
        map.put(field, newValue);
        // The user id is taken now, before the wrapper exists. A null appData or currentUser
        // throws NullPointerException here, before any request is built.
        final int userId = app.getAppData().currentUser.id;
        RetryableCallback<NotificationPreferencesResponse> callback = new RetryableCallback<NotificationPreferencesResponse>(app, null,
                new RequestCallback<NotificationPreferencesResponse>() {
            @Override
            public void request(Callback<NotificationPreferencesResponse> unmanagedCallback) {
                networkService().updateNotificationSettings(userId, map, unmanagedCallback);
            }
        }, silent);
        return callback.getId();
    }

    /**
     * The access token is forwarded unchanged, and the profile arrives as ProfileResponse through
     * the caller's callback.
     */
    public String loginFacebook(@Query("access_token") final String token, final E8Callback<ProfileResponse> callback) {
        RetryableCallback<ProfileResponse> callback1 = new RetryableCallback<ProfileResponse>(app, callback, new RequestCallback<ProfileResponse>() {
            @Override
            public void request(Callback<ProfileResponse> unmanagedCallback) {
                networkService().loginFacebook(token, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Same shape as loginFacebook, calling loginGoogle on the service.
     */
    public String loginGoogle(@Query("access_token") final String token, final E8Callback<ProfileResponse> callback) {
        RetryableCallback<ProfileResponse> callback1 = new RetryableCallback<ProfileResponse>(app, callback, new RequestCallback<ProfileResponse>() {
            @Override
            public void request(Callback<ProfileResponse> unmanagedCallback) {
                networkService().loginGoogle(token, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Username and password are captured and forwarded as given, without local checks.
     */
    public String login(final @Query("login") String username, final @Query("password") String password, final E8Callback<ProfileResponse> callback) {
        RetryableCallback<ProfileResponse> callback1 = new RetryableCallback<ProfileResponse>(app, callback, new RequestCallback<ProfileResponse>() {
            @Override
            public void request(Callback<ProfileResponse> unmanagedCallback) {
                networkService().login(username, password, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Besides the three user fields, the service receives a fixed 1 after the email on every
     * signup request.
     */
    public String signup(final @Query("user[login]") String login, final @Query("user[password]") String password, final @Query("user[email]") String email, final E8Callback<SignupResponse> callback) {
        RetryableCallback<SignupResponse> callback1 = new RetryableCallback<SignupResponse>(app, callback, new RequestCallback<SignupResponse>() {
            @Override
            public void request(Callback<SignupResponse> unmanagedCallback) {
                networkService().signup(login, password, email, 1, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Email and source are forwarded in that order, and the reply is a plain APIResponseObject.
     */
    public String resetPassword(final @Query("email") String email, final @Query("source") String source, final E8Callback<APIResponseObject> callback) {
        RetryableCallback<APIResponseObject> callback1 = new RetryableCallback<APIResponseObject>(app, callback, new RequestCallback<APIResponseObject>() {
            @Override
            public void request(Callback<APIResponseObject> unmanagedCallback) {
                networkService().resetPassword(email, source, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * The user token is captured together with the new password, and both are passed to the
     * service.
     */
    public String updatePassword(final @Query("user[password]") String password, final String userToken, final E8Callback<ProfileResponse> callback) {
        RetryableCallback<ProfileResponse> callback1 = new RetryableCallback<ProfileResponse>(app, callback, new RequestCallback<ProfileResponse>() {
            @Override
            public void request(Callback<ProfileResponse> unmanagedCallback) {
                networkService().updatePassword(password, userToken, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Strips surrounding whitespace and one leading slash before forwarding, so ' /users/42 '
     * becomes 'users/42'. A null path throws NullPointerException here, before the wrapper is
     * built.
     */
    public String followUser(@Path("user_path")String userPath, final E8Callback<ProfileResponse> callback) {
        final String trimmedPath = removeBeginningSlash(userPath);
        RetryableCallback<ProfileResponse> callback1 = new RetryableCallback<ProfileResponse>(app, callback, new RequestCallback<ProfileResponse>() {
            @Override
            public void request(Callback<ProfileResponse> unmanagedCallback) {
                networkService().followUser(trimmedPath, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Normalizes the path the same way as followUser before forwarding it.
     */
    public String unfollowUser(@Path("user_path") String userPath, final E8Callback<ProfileResponse> callback) {
        final String trimmedPath = removeBeginningSlash(userPath);
        RetryableCallback<ProfileResponse> callback1 = new RetryableCallback<ProfileResponse>(app, callback, new RequestCallback<ProfileResponse>() {
            @Override
            public void request(Callback<ProfileResponse> unmanagedCallback) {
                networkService().unfollowUser(trimmedPath, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Unlike user(int), this reads currentUser.id inside request(), so the id used is the one
     * present when request() runs. It always asks for the extended own-profile include set. If
     * appData or currentUser is null at that point, request() throws NullPointerException.
     */
    public String currentUser(final E8Callback<ProfileResponse> callback) {
        RetryableCallback<ProfileResponse> callback1 = new RetryableCallback<ProfileResponse>(app, callback, new RequestCallback<ProfileResponse>() {
            @Override
            public void request(Callback<ProfileResponse> unmanagedCallback) {
                networkService()
                        .user(app.getAppData().currentUser.id, "profile+profile_counts+collections[length+mixes]+timeline[pagination+activities[pretty_name+target[user+artist_details]]]+followed+web_preferences+auth_token+connected_facebook_user+owner+tracking_settings+demographics+targeting_params", unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Chooses the include string before building the wrapper. The extended set, which adds
     * web_preferences, auth_token and other own-account fields, is used only when appData and
     * currentUser are present and currentUser.id equals userId. Otherwise the shorter public set
     * is used. Example: current id 7 with userId 7 gives the extended set, while userId 8 gives
     * the short one.
     */
    public String user(final @Path("user_id") int userId, final E8Callback<ProfileResponse> callback) {
        final String ownUserPseudoInclude = "profile+profile_counts+collections[length+mixes]+timeline[pagination+activities[pretty_name+target[user+artist_details]]]+followed+web_preferences+auth_token+connected_facebook_user+owner+tracking_settings+demographics+targeting_params";
        final String userPseudoInclude = "profile+profile_counts+collections[length+mixes]+timeline[pagination+activities[pretty_name+target[user+artist_details]]]+followed";
        final String include = (app.getAppData() == null ||
                app.getAppData().currentUser == null ||
                app.getAppData().currentUser.id != userId) ?
                userPseudoInclude :
                ownUserPseudoInclude;
        RetryableCallback<ProfileResponse> callback1 = new RetryableCallback<ProfileResponse>(app, callback, new RequestCallback<ProfileResponse>() {
            @Override
            public void request(Callback<ProfileResponse> unmanagedCallback) {
                networkService().user(userId, include, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Makes the same choice as user(int), keyed on login instead of id. Here appData is not
     * null-checked, so it must be non-null. When a current user exists, its login must be
     * non-null, because equals is called on it. The comparison is case-sensitive.
     */
    public String user(final @Path("user_name")String username, final E8Callback<ProfileResponse> callback) {
        final String ownUserPseudoInclude = "profile+profile_counts+collections[length+mixes]+timeline[pagination+activities[pretty_name+target[user+artist_details]]]+followed+web_preferences+auth_token+connected_facebook_user+owner+tracking_settings+demographics+targeting_params";
        final String userPseudoInclude = "profile+profile_counts+collections[length+mixes]+timeline[pagination+activities[pretty_name+target[user+artist_details]]]+followed";
        final String include = (app.getAppData().currentUser != null &&
                app.getAppData().currentUser.login.equals(username)) ?
                ownUserPseudoInclude :
                userPseudoInclude;

        RetryableCallback<ProfileResponse> callback1 = new RetryableCallback<ProfileResponse>(app, callback, new RequestCallback<ProfileResponse>() {
            @Override
            public void request(Callback<ProfileResponse> unmanagedCallback) {
                networkService().user(username,
                        include,
                        unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * The page index is forwarded as given, fetching one page of activities per call.
     */
    public String userActivities(final @Path("user_id") int userId, final int page, final E8Callback<TimelineResponse> callback) {
        RetryableCallback<TimelineResponse> callback1 = new RetryableCallback<TimelineResponse>(app, callback, new RequestCallback<TimelineResponse>() {
            @Override
            public void request(Callback<TimelineResponse> unmanagedCallback) {
                networkService().userActivities(userId, page, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * The map is captured by reference, so changes the caller makes to it before request() runs
     * are seen by the request. The service receives userId first and the map second.
     */
    public String updateUser(@QueryMap final Map<String, Object> userInfo, final int userId, final E8Callback<User> callback) {
        RetryableCallback<User> callback1 = new RetryableCallback<User>(app, callback, new RequestCallback<User>() {
            @Override
            public void request(Callback<User> unmanagedCallback) {
                networkService().updateUser(userId, userInfo, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Normalizes the path like followUser. pageNumber and perPage are passed through unchanged in
     * that order.
     */
    public String userFollowers(@Path("user_path") String userPath, @Query("page_type") final int pageNumber, @Query("per_page") final int perPage, final E8Callback<Users> callback) {
        final String trimmedPath = removeBeginningSlash(userPath);
        RetryableCallback<Users> callback1 = new RetryableCallback<Users>(app, callback, new RequestCallback<Users>() {
            @Override
            public void request(Callback<Users> unmanagedCallback) {
                networkService().userFollowers(trimmedPath, pageNumber, perPage, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Same normalization and paging as userFollowers, calling userFollowing on the service.
     */
    public String userFollowing(@Path("user_path") String userPath, @Query("page_type") final int pageNumber, @Query("per_page") final int perPage, final E8Callback<Users> callback) {
        final String trimmedPath = removeBeginningSlash(userPath);
        RetryableCallback<Users> callback1 = new RetryableCallback<Users>(app, callback, new RequestCallback<Users>() {
            @Override
            public void request(Callback<Users> unmanagedCallback) {
                networkService().userFollowing(trimmedPath, pageNumber, perPage, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }


    /**
     * homeMobile, homeShortcuts, sidebar and timeline all take only a callback and all deliver
     * HomeMobileResponse. They differ only in which service method they call.
     */
    public String homeMobile(final E8Callback<HomeMobileResponse> callback) {
        RetryableCallback<HomeMobileResponse> callback1 = new RetryableCallback<HomeMobileResponse>(app, callback, new RequestCallback<HomeMobileResponse>() {
            @Override
            public void request(Callback<HomeMobileResponse> unmanagedCallback) {
                networkService().homeMobile(unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    public String homeShortcuts(final E8Callback<HomeMobileResponse> callback) {
        RetryableCallback<HomeMobileResponse> callback1 = new RetryableCallback<HomeMobileResponse>(app, callback, new RequestCallback<HomeMobileResponse>() {
            @Override
            public void request(Callback<HomeMobileResponse> unmanagedCallback) {
                networkService().homeShortcuts(unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    public String sidebar(final E8Callback<HomeMobileResponse> callback) {
        RetryableCallback<HomeMobileResponse> callback1 = new RetryableCallback<HomeMobileResponse>(app, callback, new RequestCallback<HomeMobileResponse>() {
            @Override
            public void request(Callback<HomeMobileResponse> unmanagedCallback) {
                networkService().sidebar(unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    public String timeline(final E8Callback<HomeMobileResponse> callback) {
        RetryableCallback<HomeMobileResponse> callback1 = new RetryableCallback<HomeMobileResponse>(app, callback, new RequestCallback<HomeMobileResponse>() {
            @Override
            public void request(Callback<HomeMobileResponse> unmanagedCallback) {
                networkService().timeline(unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * The page index is captured and forwarded, and the result type is HomeFeedResponse.
     */
    public String homeFeed(final int page, final E8Callback<HomeFeedResponse> callback) {
        RetryableCallback<HomeFeedResponse> callback1 = new RetryableCallback<HomeFeedResponse>(app, callback, new RequestCallback<HomeFeedResponse>() {
            @Override
            public void request(Callback<HomeFeedResponse> unmanagedCallback) {
                networkService().homeFeed(page, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Overloaded by key type: an int id here and a slug string below. Each calls the matching
     * service overload.
     */
    public String mix(@Path("mix_id") final int id, final E8Callback<MixResponse> callback) {
        RetryableCallback<MixResponse> callback1 = new RetryableCallback<MixResponse>(app, callback,
                new RequestCallback<MixResponse>() {

                    @Override
                    public void request(Callback<MixResponse> unmanagedCallback) {
                        networkService().mix(id, unmanagedCallback);
                    }
                }, silent);

        return callback1.getId();
    }

    /**
     * The slug is forwarded untouched, with no slash trimming or .json suffix.
     */
    public String mix(@Path("slug") final String slug, final E8Callback<MixResponse> callback) {
        RetryableCallback<MixResponse> callback1 = new RetryableCallback<MixResponse>(app, callback,
                new RequestCallback<MixResponse>() {
                    @Override
                    public void request(Callback<MixResponse> unmanagedCallback) {
                        networkService().mix(slug, unmanagedCallback);
                    }
                }, silent);

        return callback1.getId();
    }

    /**
     * Chooses the include string from the endpoint text. Any endpoint containing 'social_feed'
     * also asks for feed_story activities with actors. A null endpoint throws NullPointerException
     * on contains.
     */
    public String mixset(@Path("smart_id") final String endpoint, final E8Callback<NewMixSetResponse> callback) {
        final String include = endpoint.contains("social_feed") ?
                "mixes[liked+user+length+likes_count+feed_story[activities[actor]]]+pagination+targeting_params+relative_name" :
                "mixes[liked+user+length+likes_count]+pagination+targeting_params+relative_name";
        RetryableCallback<NewMixSetResponse> callback1 = new RetryableCallback<NewMixSetResponse>(app, callback, new RequestCallback<NewMixSetResponse>() {
            @Override
            public void request(Callback<NewMixSetResponse> unmanagedCallback) {
                networkService().mixset(endpoint, include, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Builds the full relative path for a following page. Example: ' /mix_sets/all?page=2 ' is
     * trimmed to 'mix_sets/all?page=2', becomes 'mix_sets/all.json?page=2', then gains
     * '&include=mixes[liked+user+length+likes_count]+pagination+targeting_params+relative_name+'
     * when socialFeed is false. Unlike mixset, the social choice comes from the socialFeed flag
     * rather than the path text.
     */
    public String nextMixsetPage(@Path("path")String path, boolean socialFeed, final E8Callback<NewMixSetResponse> callback) {
        final String trimmedPath = removeBeginningSlash(path);
        String path1 = ensureJson(trimmedPath);
        String include = socialFeed ?
                "&include=mixes[liked+user+length+likes_count+feed_story[activities[actor]]]+pagination+targeting_params+relative_name" :
                "&include=mixes[liked+user+length+likes_count]+pagination+targeting_params+relative_name";
        // The include text is appended after any existing query parameters, followed by a single
        // '+'.
        path1 += include+"+";
        final String ammendedPath = path1;
        RetryableCallback<NewMixSetResponse> callback1 = new RetryableCallback<NewMixSetResponse>(app, callback, new RequestCallback<NewMixSetResponse>() {
            @Override
            public void request(Callback<NewMixSetResponse> unmanagedCallback) {
                networkService().nextMixsetPage(ammendedPath, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Continues a user search by reusing the previous query, per_page and next_page, mapped onto
     * searchUsers' (query, perPage, page) order. previous and its pagination must be non-null.
     */
    public String nextUserAutocompletePage(PaginatedAutocompleteResponse previous, E8Callback<PaginatedAutocompleteResponse> callback) {
        return searchUsers(previous.getQuery(), previous.getPagination().per_page, previous.getPagination().next_page, callback);
    }

    /**
     * Same continuation for mix search, delegating to searchMixes with the previous query and
     * pagination.
     */
    public String nextMixAutocompletePage(MixAutocompleteResponse previous, E8Callback<MixAutocompleteResponse> callback) {
        return searchMixes(previous.getQuery(), previous.getPagination().per_page, previous.getPagination().next_page, callback);
    }

    /**
     * pageNumber and perPage are forwarded in that order after the mix id.
     */
    public String mixComments(@Path("mix_id") final int mixId, @Query("page_type") final int pageNumber, @Query("per_page") final int perPage, final E8Callback<Reviews> callback) {
        RetryableCallback<Reviews> callback1 = new RetryableCallback<Reviews>(app, callback, new RequestCallback<Reviews>() {
            @Override
            public void request(Callback<Reviews> unmanagedCallback) {
                networkService().mixComments(mixId, pageNumber, perPage, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * The mix id and comment body are sent together, and the reply arrives as a Review.
     */
    public String addMixComment(@Query("review[mix_id]") final int mixId, @Query("review[body]") final String body, final E8Callback<Review> callback) {
        RetryableCallback<Review> callback1 = new RetryableCallback<Review>(app, callback, new RequestCallback<Review>() {
            @Override
            public void request(Callback<Review> unmanagedCallback) {
                networkService().addMixComment(mixId, body, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Unlike the playback reports, it uses the caller's callback and this object's silent flag.
     */
    public String reportComment(@Path("comment_id") final int commentId, final E8Callback<Object> callback) {
        RetryableCallback<Object> callback1 = new RetryableCallback<Object>(app, callback, new RequestCallback<Object>() {
            @Override
            public void request(Callback<Object> unmanagedCallback) {
                networkService().reportComment(commentId, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * likeMix and unlikeMix both deliver MixResponse through the caller's callback and differ only
     * in the service method.
     */
    public String likeMix(@Path("mix_id") final int mixId, final E8Callback<MixResponse> callback) {
        RetryableCallback<MixResponse> callback1 = new RetryableCallback<MixResponse>(app, callback, new RequestCallback<MixResponse>() {
            @Override
            public void request(Callback<MixResponse> unmanagedCallback) {
                networkService().likeMix(mixId, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    public String unlikeMix(@Path("mix_id") final int mixId, final E8Callback<MixResponse> callback) {
        RetryableCallback<MixResponse> callback1 = new RetryableCallback<MixResponse>(app, callback, new RequestCallback<MixResponse>() {
            @Override
            public void request(Callback<MixResponse> unmanagedCallback) {
                networkService().unlikeMix(mixId, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Pages through a user's favorite tracks, passing the page number and then the page size.
     */
    public String favoriteTracks(@Path("user_id") final int userId, @Query("page_type") final int pageNumber, @Query("per_page") final int perPage, final E8Callback<Tracks> callback) {
        RetryableCallback<Tracks> callback1 = new RetryableCallback<Tracks>(app, callback, new RequestCallback<Tracks>() {
            @Override
            public void request(Callback<Tracks> unmanagedCallback) {
                networkService().favoriteTracks(userId, pageNumber, perPage, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Forwards the track id, and the single updated Track arrives through the callback.
     */
    public String favoriteTrack(@Path("track_id")final int trackId, final E8Callback<Track> callback) {
        RetryableCallback<Track> callback1 = new RetryableCallback<Track>(app, callback, new RequestCallback<Track>() {
            @Override
            public void request(Callback<Track> unmanagedCallback) {
                networkService().favoriteTrack(trackId, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Counterpart of favoriteTrack, calling unfavoriteTrack with the same id.
     */
    public String unfavoriteTrack(@Path("track_id")final int trackId, final E8Callback<Track> callback) {
        RetryableCallback<Track> callback1 = new RetryableCallback<Track>(app, callback, new RequestCallback<Track>() {
            @Override
            public void request(Callback<Track> unmanagedCallback) {
                networkService().unfavoriteTrack(trackId, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * The whole parameter map is forwarded as captured. The call is always silent and has a null
     * callback, so nothing is delivered back to the caller.
     */
    public String logEvent(@QueryMap final Map<String, Object> params) {
        RetryableCallback<Event> callback1 = new RetryableCallback<Event>(app, null, new RequestCallback<Event>() {
            @Override
            public void request(Callback<Event> unmanagedCallback) {
                networkService().logEvent(params, unmanagedCallback);
            }
        }, true);
        return callback1.getId();
    }

    /**
     * The query is forwarded unchanged, and the reply is an AlgoliaResponse.
     */
    public String algoliaSearch(@Query("q") final String query, final E8Callback<AlgoliaResponse> callback) {
        RetryableCallback<AlgoliaResponse> callback1 = new RetryableCallback<AlgoliaResponse>(app, callback, new RequestCallback<AlgoliaResponse>() {
            @Override
            public void request(Callback<AlgoliaResponse> unmanagedCallback) {
                networkService().algoliaSearch(query, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * The filter list is captured by reference and forwarded with page and perPage, in that order.
     */
    public String algoliaBrowse(@Query("filters[]") final List<Filter> filters, final int page, final int perPage, final E8Callback<AlgoliaResponse> callback) {
        RetryableCallback<AlgoliaResponse> callback1 = new RetryableCallback<AlgoliaResponse>(app, callback, new RequestCallback<AlgoliaResponse>() {
            @Override
            public void request(Callback<AlgoliaResponse> unmanagedCallback) {
                networkService().algoliaBrowse(filters, page, perPage, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * perPage comes before page, both in this signature and in the service call.
     */
    public String searchUsers(final String query, final int perPage, final int page, final E8Callback<PaginatedAutocompleteResponse> callback) {
        RetryableCallback<PaginatedAutocompleteResponse> callback1 = new RetryableCallback<PaginatedAutocompleteResponse>(app, callback, new RequestCallback<PaginatedAutocompleteResponse>() {
            @Override
            public void request(Callback<PaginatedAutocompleteResponse> unmanagedCallback) {
                networkService().searchUsers(query, perPage, page, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Same argument order as searchUsers: query, perPage, then page.
     */
    public String searchMixes(final String query, final int perPage, final int page, final E8Callback<MixAutocompleteResponse> callback) {
        RetryableCallback<MixAutocompleteResponse> callback1 = new RetryableCallback<MixAutocompleteResponse>(app, callback, new RequestCallback<MixAutocompleteResponse>() {
            @Override
            public void request(Callback<MixAutocompleteResponse> unmanagedCallback) {
                networkService().searchMixes(query, perPage, page, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Sends the raw query text as one string, without splitting or encoding it here.
     */
    public String searchFreeForm(@Query("q") final String query, final E8Callback<SearchMixSetResponse> callback) {
        RetryableCallback<SearchMixSetResponse> callback1 = new RetryableCallback<SearchMixSetResponse>(app, callback, new RequestCallback<SearchMixSetResponse>() {
            @Override
            public void request(Callback<SearchMixSetResponse> unmanagedCallback) {
                networkService().searchFreeForm(query, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * pageSize caps the results of the one request, and there is no page index.
     */
    public String searchArtists(final String query, final int pageSize, final E8Callback<ArtistsResponse> callback) {
        RetryableCallback<ArtistsResponse> callback1 = new RetryableCallback<ArtistsResponse>(app, callback, new RequestCallback<ArtistsResponse>() {
            @Override
            public void request(Callback<ArtistsResponse> unmanagedCallback) {
                networkService().searchArtists(query, pageSize, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Takes raw ids. The list overload below converts Artist objects first.
     */
    public String similarArtists(final int[] ids, final E8Callback<ArtistsResponse> callback) {
        RetryableCallback<ArtistsResponse> callback1 = new RetryableCallback<ArtistsResponse>(app, callback, new RequestCallback<ArtistsResponse>() {
            @Override
            public void request(Callback<ArtistsResponse> unmanagedCallback) {
                networkService().similarArtists(ids, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Flattens the artists to ids with artistIds, in list order, then delegates to the array
     * version.
     */
    public String similarArtists(List<Artist> artists, E8Callback<ArtistsResponse> callback) {
        return similarArtists(artistIds(artists), callback);
    }

    /**
     * artist.getId() is evaluated inside request(), so the id is read when the request is issued,
     * and a null artist fails at that point rather than here.
     */
    public String followArtist(final Artist artist, final E8Callback<ArtistResponse> callback) {
        RetryableCallback<ArtistResponse> callback1 = new RetryableCallback<ArtistResponse>(app, callback, new RequestCallback<ArtistResponse>() {
            @Override
            public void request(Callback<ArtistResponse> unmanagedCallback) {
                networkService().followArtist(artist.getId(), unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Same shape as followArtist, calling unfollowArtist, with the id likewise read inside
     * request().
     */
    public String unfollowArtist(final Artist artist, final E8Callback<ArtistResponse> callback) {
        RetryableCallback<ArtistResponse> callback1 = new RetryableCallback<ArtistResponse>(app, callback, new RequestCallback<ArtistResponse>() {
            @Override
            public void request(Callback<ArtistResponse> unmanagedCallback) {
                networkService().unfollowArtist(artist.getId(), unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Sends all ids in one call. An empty array is forwarded as is.
     */
    public String followArtists(final int[] artistIds, final E8Callback<APIResponseObject> callback) {
        RetryableCallback<APIResponseObject> callback1 = new RetryableCallback<APIResponseObject>(app, callback, new RequestCallback<APIResponseObject>() {
            @Override
            public void request(Callback<APIResponseObject> unmanagedCallback) {
                networkService().followArtists(artistIds, unmanagedCallback);
            }
        }, silent);
        return callback1.getId();
    }

    /**
     * Converts the list with artistIds and delegates to the array version.
     */
    public String followArtists(List<Artist> artists, E8Callback<APIResponseObject> callback) {
        return followArtists(artistIds(artists), callback);
    }




    /**
     * Trims whitespace, then removes one leading slash. replaceFirst takes a regex, but '/' has no
     * special meaning there, and because startsWith was checked the first match is at index 0.
     * Example: '//a' becomes '/a', and 'a/b' is returned untouched.
     */
    private String removeBeginningSlash(String input) {
        input = input.trim();
        return input.startsWith("/") ? input.replaceFirst("/", "") : input;
    }

    // Inserts ".json" before the query string when the path has one and lacks the suffix.
    private String ensureJson(String path) {
        // A path that already contains '.json' anywhere, or has no '?', is returned unchanged.
        if (path.contains("?") && !path.contains(".json")) {
            // Example: 'sets/all?page=2' splits to ['sets/all', 'page=2'] and is rejoined as
            // 'sets/all.json?page=2'. With several '?', the later pieces are joined without them,
            // so 'a?b?c' gives 'a.json?bc'. 'a?' gives 'a.json?', because split drops trailing
            // empty strings.
            String[] split = path.split("\\?");
            String ammendedPath = "";
            for (int i = 0; i < split.length; i++) {
                ammendedPath += split[i];
                if (i == 0) {
                    ammendedPath += ".json?";
                }
            }
            return ammendedPath;
        } else {
            return path;
        }
    }

    /**
     * Copies each artist's id in list order. An empty list yields an empty array, and a null
     * element throws NullPointerException.
     */
    private int[] artistIds(List<Artist> artists) {
        int[] ids = new int[artists.size()];
        for (int i = 0; i < artists.size(); i++) {
            ids[i] = artists.get(i).getId();
        }
        return ids;
    }
}

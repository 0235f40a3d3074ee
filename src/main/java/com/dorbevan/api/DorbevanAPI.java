/*
 * Builds requests to a remote JSON music API and routes each reply into shared application state
 * before handing it to the caller. Public methods assemble a Uri.Builder path and query, or a POST
 * body. They wrap the caller's APIRequestTaskListener in an adapter that unpacks the response
 * wrapper and updates DorbevanApp.getAppData() (play token, current user, mix, mix set, set,
 * tracklist), then hand off to one of two executeAPIRequest overloads. Those overloads add scheme,
 * host, api key, version and user token, then start an APIRequestTask. Playback calls are chained:
 * playMix may fetch a play token, then the tracks already played, then the play request.
 * nextTrack, skipTrack, getNextMix and reporting depend on the play token and current mix that
 * earlier calls stored, and login, signup and logout change the user token that later requests
 * carry.
 */
package com.dorbevan.api;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.dorbevan.DorbevanApp;
import com.dorbevan.manager.TracklistManager;
import com.dorbevan.model.LoginResponse;
import com.dorbevan.model.Mix;
import com.dorbevan.model.MixResponse;
import com.dorbevan.model.MixSet;
import com.dorbevan.model.MixSetResponse;
import com.dorbevan.model.NextMix;
import com.dorbevan.model.PlayToken;
import com.dorbevan.model.Review;
import com.dorbevan.model.Reviews;
import com.dorbevan.model.Set;
import com.dorbevan.model.SetResponse;
import com.dorbevan.model.SignupResponse;
import com.dorbevan.model.Tag;
import com.dorbevan.model.Tags;
import com.dorbevan.model.Track;
import com.dorbevan.model.Tracks;
import com.dorbevan.model.User;
import com.dorbevan.model.UserResponse;
import com.dorbevan.model.Users;
import com.dorbevan.util.StringUtil;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Has no instance state: every member is static, and any state shared between calls lives in
 * DorbevanApp.getAppData() and the shared preferences it writes.
 */
public class DorbevanAPI {
	
	/**
	 * Both executeAPIRequest overloads append API_KEY and API_VERSION as query parameters to every
	 * URL they build, GET and POST alike.
	 */
	private static final String API_KEY			= "YOUR_API_KEY";
	private static final String API_VERSION		= "2";

	/* Request Information - Object Notation */
	public static final String REQUEST_PROTOCOL = "http";
	/**
	 * The two overloads set the scheme and the host on the builder separately, so these values
	 * carry no separator between them.
	 */
	public static final String REQUEST_PROTOCOL_SECURE = "https";
	public static final String REQUEST_HOST = "8tracks.com";
	public static final String REQUEST_TYPE = "json";
	
	/* Request Information - Full String */
	public static final String FULL_REQUEST_HOST			= REQUEST_PROTOCOL + REQUEST_HOST;
	public static final String FULL_REQUEST_HOST_SECURE	= REQUEST_PROTOCOL_SECURE + REQUEST_HOST;
	
	/* Request Queries */
	public static final String QUERY_TAGS		= "tags";
	public static final String QUERY_INCLUDE	= "include";
	/**
	 * In GET requests the user token travels as a query parameter; in POST requests it is added to
	 * the body instead, under this same name.
	 */
	public static final String QUERY_USER_TOKEN	= "user_token";
	public static final String QUERY_API_KEY	= "api_key";
	public static final String QUERY_API_VERSION= "api_version";
	public static final String QUERY_PAGE		= "page";
	public static final String QUERY_PER_PAGE	= "per_page";
	public static final String QUERY_SORT		= "sort";
	public static final String QUERY_BODY		= "body";
	public static final String QUERY_MIX_ID		= "mix_id";
	public static final String QUERY_MIX_SET_ID	= "mix_set_id";
	public static final String QUERY_TRACK_ID	= "track_id";
	public static final String QUERY_BY_ARTIST	= "q_artist";
	public static final String QUERY_BY_DESCRIPTION = "q_desc";
	public static final String QUERY_ALL		= "q";
	public static final String QUERY_VIEW		= "view";
	/**
	 * Sent as a query parameter carrying the Facebook access token when exchanging it for an API
	 * session.
	 */
	public static final String QUERY_ACCESS_TOKEN	= "access_token";
	/**
	 * The login and password field names used in the body of the login POST.
	 */
	public static final String QUERY_LOGIN		= "login";
	public static final String QUERY_PASSWORD	= "password";
	
	/* View Query Strings */
	public static final String MIX_FEED_QUERY		= "following";
	/**
	 * Values for the view parameter: getLikedMixesWithTagCloud sends "liked" and
	 * getMixFeedWithTagCloud sends "following".
	 */
	public static final String LIKED_MIXES_QUERY	= "liked";
	
	/* Request Params */
	public static final String PER_PAGE = "12";
	/**
	 * PER_PAGE is the string sent as per_page on every paged request here; PER_PAGE_COUNT holds
	 * the same 12 as an int.
	 */
	public static final int PER_PAGE_COUNT = 12;
	/**
	 * Sent as per_page by getTags, so a tag request asks for 36 tags at once.
	 */
	public static final String TAGS_COUNT = "36";
	public static final String SORT_TYPE_DEFAULT = "recent";
	public static final String SORT_TYPE_RECENT = "recent";
	public static final String SORT_TYPE_POPULAR = "popular";
	public static final String SORT_TYPE_HOT = "hot";
	/**
	 * Values for the include parameter: tag_cloud asks for a tag cloud with a mix list, and
	 * next_track asks for the following track with a play, next or skip reply.
	 */
	public static final String INCLUDE_TAG_CLOUD = "tag_cloud";
	public static final String INCLUDE_NEXT_TRACK = "next_track";
	
	// BasicNameValuePair for requests to start with https
	private static final BasicNameValuePair secureFlag = new BasicNameValuePair("secure", "true");
	
	/* Request Paths */
	public static final String PLAY_REQUEST_PATH			= "/play.json";
	/**
	 * Paths starting with "/" are suffixes placed after an id, a profile path or a play token. For
	 * example, token "abc" plus PLAY_REQUEST_PATH gives "sets/abc/play.json".
	 */
	public static final String NEXT_TRACK_REQUEST_PATH		= "/next.json";
	public static final String NEXT_MIX_REQUEST_PATH		= "/next_mix.json";
	public static final String SKIP_TRACK_REQUEST_PATH		= "/skip.json";
	public static final String TRACKS_PLAYED_REQUEST_PATH	= "/tracks_played.json";
	/**
	 * These toggle paths have no leading slash because each caller inserts "/" between the id and
	 * the path itself.
	 */
	public static final String TOGGLE_LIKE_REQUEST_PATH		= "toggle_like.json";
	public static final String TOGGLE_FAV_REQUEST_PATH		= "toggle_fav.json";
	public static final String TOGGLE_FOLLOW_REQUEST_PATH	= "toggle_follow.json";
	public static final String PLAY_TOKEN_REQUEST_PATH		= "sets/new.json";
	public static final String FEATURED_MIXES_REQUEST_PATH	= "mix_sets/featured.json";
	public static final String MIXES_REQUEST_PATH			= "mixes.json";
	/**
	 * The trailing slash lets an id be appended directly; getMix turns mixID 7 into
	 * "mixes/7.json".
	 */
	public static final String MIX_REQUEST_PATH				= "mixes/";
	public static final String TRACK_REQUEST_PATH			= "tracks/";
	public static final String SET_REQUEST_PATH				= "sets/";
	/**
	 * No trailing slash. getProfile adds "/" itself, while the follower, following, mixes and
	 * follow-toggle methods concatenate profilePath directly, so that argument must begin with
	 * "/".
	 */
	public static final String USER_REQUEST_PATH			= "users";
	public static final String FOLLOWERS_REQUEST_PATH		= "/followed_by_users.json";
	public static final String FOLLOWING_REQUEST_PATH		= "/follows_users.json";
	public static final String LIKED_WITH_TAGS_PATH			= "/liked.json";
	public static final String MIX_FEED_WITH_TAGS_PATH		= "/following.json";
	public static final String TAGS_REQUEST_PATH			= "tags.json";
	public static final String LOGIN_REQUEST_PATH			= "sessions.json";
	public static final String FACEBOOK_LOGIN_REQUEST_PATH	= "callback/facebook_from_iphone.json";
	public static final String SIGNUP_REQUEST_PATH			= "users.json";
	public static final String LOGOUT_REQUEST_PATH			= "logout.json";
	/**
	 * Used as a suffix after a mix id when reading reviews, and on its own as the whole path when
	 * posting a review.
	 */
	public static final String REVIEWS_PATH					= "/reviews.json";
	public static final String REPORTING_PATH				= "/report.json";
	
	
	
	/* GET PLAY_TOKEN */
	public static void getPlayToken(final APIRequestTaskListener<PlayToken> listener) {
		// The adapter stores the token before forwarding it, so anything that runs from the
		// caller's completion callback already sees the new token. When the parsed result is null,
		// the caller's onRequestComplete is never invoked.
		APIRequestTaskListener<PlayToken> playTokenRequestListener = new APIRequestTaskListener<PlayToken>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}
			
			@Override
			public void onRequestComplete(int statusCode, PlayToken result) {
				if (result != null) {
					// The in-memory token is what the play, next, skip, next-mix, tracks-played
					// and reporting paths read. The preference keeps the token across restarts.
					DorbevanApp.getAppData().playToken = result.play_token;
					DorbevanApp.setSharedPreference("SHARED_PREFERENCE_PLAY_TOKEN", result.play_token);
					listener.onRequestComplete(statusCode, result);
				}
			}
			
			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};

		// No query of its own: only the api key, version and any user token added by the GET
		// overload, sent over https.
		Uri.Builder uriBuilder = new Uri.Builder().path(PLAY_TOKEN_REQUEST_PATH);
		executeAPIRequest(uriBuilder, playTokenRequestListener, PlayToken.class);
	}
	
	
	/* GET USER */
	public static void getProfile(final APIRequestTaskListener<User> listener, int userID) {
		// Unwraps UserResponse so the caller receives the User directly. A null parsed response
		// produces no completion callback.
		APIRequestTaskListener<UserResponse> userRequestListener = new APIRequestTaskListener<UserResponse>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, UserResponse result) {
				if (result != null) {
					User u = result.user;
					listener.onRequestComplete(statusCode, u);
				}
			}
			
			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		// userID 42 gives the path "users/42.json".
		Uri.Builder uriBuilder = new Uri.Builder().path(USER_REQUEST_PATH + "/" + userID + ".json");
		executeAPIRequest(uriBuilder, userRequestListener, UserResponse.class);
	}
	
	
	/* GET FOLLOWERS */
	public static void getFollowers(APIRequestTaskListener<Users> listener, String profilePath) {
		// Convenience overload that requests the first page.
		getFollowers(listener, profilePath, 1);
	}
	
	public static void getFollowers(APIRequestTaskListener<Users> listener, String profilePath, int page) {
		// profilePath "/abc" gives "users/abc/followed_by_users.json"; page and per_page (12)
		// follow as query parameters.
		Uri.Builder uriBuilder = new Uri.Builder().path(USER_REQUEST_PATH + profilePath + FOLLOWERS_REQUEST_PATH);
		uriBuilder.appendQueryParameter(DorbevanAPI.QUERY_PAGE, Integer.toString(page));
		uriBuilder.appendQueryParameter(DorbevanAPI.QUERY_PER_PAGE, DorbevanAPI.PER_PAGE);
		
		executeAPIRequest(uriBuilder, listener, Users.class);
	}

	
	/* GET FOLLOWING */
	public static void getFollowing(APIRequestTaskListener<Users> listener, String profilePath) {
		// Convenience overload that requests the first page.
		getFollowing(listener, profilePath, 1);
	}
	
	public static void getFollowing(APIRequestTaskListener<Users> listener, String profilePath, int page) {
		// Same shape as getFollowers but with the follows_users suffix, e.g.
		// "users/abc/follows_users.json".
		Uri.Builder uriBuilder = new Uri.Builder().path(USER_REQUEST_PATH + profilePath + FOLLOWING_REQUEST_PATH);
		uriBuilder.appendQueryParameter(DorbevanAPI.QUERY_PAGE, Integer.toString(page));
		uriBuilder.appendQueryParameter(DorbevanAPI.QUERY_PER_PAGE, DorbevanAPI.PER_PAGE);
		
		executeAPIRequest(uriBuilder, listener, Users.class);
	}
	

	
	/* GET POPULAR TAGS */
	public static void getTags(APIRequestTaskListener<Tags> listener, int mixSetID) {
		// Asks for TAGS_COUNT tags scoped to the given mix set id, which is sent as a decimal
		// string.
		Uri.Builder uriBuilder = new Uri.Builder().path(DorbevanAPI.TAGS_REQUEST_PATH);
		uriBuilder.appendQueryParameter(DorbevanAPI.QUERY_PER_PAGE, DorbevanAPI.TAGS_COUNT);
		uriBuilder.appendQueryParameter(DorbevanAPI.QUERY_MIX_SET_ID, Integer.toString(mixSetID));
		
		executeAPIRequest(uriBuilder, listener, Tags.class);
	}
	
	/**
	 * Joins the tag names with "%2B", then turns spaces into underscores and "&" into "%26". Tags
	 * "deep house" and "r&b" give "deep_house%2Br%26b". An empty list gives "", and tags must not
	 * be null.
	 */
	public static String joinTags(ArrayList<Tag> tags) {
		if (tags.size() > 0) {
			String[] tagsStringKeys = new String[tags.size()];
			for (int i = 0; i < tags.size(); i++) {
				tagsStringKeys[i] = tags.get(i).name;
			}
			 
			// The separator is added before the replacements run, but it contains neither a space
			// nor "&", so the replacements leave it untouched.
			return StringUtil.join(tagsStringKeys, "%2B").replace(" ", "_").replace("&", "%26");
		}
		
		return "";
	}
	
	
	/* LOGIN */
	public static void login(final APIRequestTaskListener<LoginResponse> listener, String username, String password) {
		// Records the user only when status is 200 and logged_in is true. Any other parsed reply,
		// such as a failed login, is still forwarded so the caller can read it; a null parse
		// produces no callback.
		APIRequestTaskListener<LoginResponse> loginRequestListener = new APIRequestTaskListener<LoginResponse>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, LoginResponse result) {
				if (result != null) {
					if (statusCode == 200 && result.logged_in == true) {
						// The user id, login and token are set in memory first and then persisted,
						// so any request built afterwards attaches the new user_token.
						DorbevanApp.getAppData().setCurrentUser(result.current_user.id, 
																result.current_user.login,
																result.user_token);
						DorbevanApp.saveApplicationUser();
					}
					listener.onRequestComplete(statusCode, result);
				}
			}
			
			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		// secureFlag makes the POST overload use https; that overload removes the flag before the
		// body is sent, so the server never sees it.
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(secureFlag);
		postParams.add(new BasicNameValuePair(QUERY_LOGIN, username));
		postParams.add(new BasicNameValuePair(QUERY_PASSWORD, password));
		
		Uri.Builder uriBuilder = new Uri.Builder().path(LOGIN_REQUEST_PATH);
		executeAPIRequest(uriBuilder, postParams, loginRequestListener, LoginResponse.class);
	}
	
	/* LOGIN / SIGNUP WITH FACEBOOK */
	public static void loginWithFacebook(Activity activity, final APIRequestTaskListener<LoginResponse> dorbevanRequestListener) {
		// Runs only when the Facebook login dialog is shown. Dialog and Facebook errors both reach
		// the caller as error code 0, and a cancelled dialog becomes onRequestCancel.
		Facebook.DialogListener facebookDialogListener = new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// Save the Facebook session in the shared preferences
				DorbevanApp.setFacebookSharedPreferences();
				
				// TODO: Rather than passing String access_token, should create class to hold both access_token and expires_in
				authenticateFacebookWith8tracks(dorbevanRequestListener, DorbevanApp.facebook.getAccessToken());
			}

			@Override
			public void onFacebookError(FacebookError error) {
				// Error code 0 is the only code this path produces, so it cannot be told apart
				// from other Facebook failures by code alone.
				dorbevanRequestListener.onRequestError(0);
			}

			@Override
			public void onError(DialogError e) {
				dorbevanRequestListener.onRequestError(0);
			}

			@Override
			public void onCancel() {
				dorbevanRequestListener.onRequestCancel();
			}
		};
		
		// An existing valid Facebook session skips the dialog and goes straight to the token
		// exchange.
		if (!DorbevanApp.facebook.isSessionValid()) {
			// Asks for email, profile and offline access permissions; the result arrives through
			// facebookDialogListener.
			DorbevanApp.facebook.authorize(activity, 
										   new String[] { "email", "user_about_me", "offline_access" }, 
				  facebookDialogListener);
		} else {
			authenticateFacebookWith8tracks(dorbevanRequestListener, DorbevanApp.facebook.getAccessToken());
		}
	}
	
	/**
	 * Exchanges a Facebook access token for an API session and records the user with the same
	 * rules as login: status 200 plus logged_in.
	 */
	private static void authenticateFacebookWith8tracks(final APIRequestTaskListener<LoginResponse> listener, String access_token) {
		// Identical in behaviour to the password-login adapter, so a change to how users are
		// recorded has to be made in both places.
		APIRequestTaskListener<LoginResponse> loginRequestListener = new APIRequestTaskListener<LoginResponse>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, LoginResponse result) {
				if (result != null) {
					if (statusCode == 200 && result.logged_in == true) {
						DorbevanApp.getAppData().setCurrentUser(result.current_user.id, 
																result.current_user.login,
																result.user_token);
						DorbevanApp.saveApplicationUser();
					}
					listener.onRequestComplete(statusCode, result);
				}
			}
			
			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		Uri.Builder uriBuilder = new Uri.Builder().path(FACEBOOK_LOGIN_REQUEST_PATH);
		// The token goes in the query string of a GET, which the GET overload always sends over
		// https.
		uriBuilder.appendQueryParameter(QUERY_ACCESS_TOKEN, access_token);
		executeAPIRequest(uriBuilder, loginRequestListener, LoginResponse.class);
	}
	
	
	/* SIGNUP */
	public static void signup(final APIRequestTaskListener<SignupResponse> listener,
							  String username, String password, String email) {
		// A 201 reply records the user only if logged_in is true. A 422 reply has its validation
		// text reformatted. Every other parsed reply is forwarded unchanged.
		APIRequestTaskListener<SignupResponse> signupRequestListener = new APIRequestTaskListener<SignupResponse>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, SignupResponse result) {
				if (result != null) {
					if (statusCode == 201) {
						if (result.logged_in) {
							DorbevanApp.getAppData().setCurrentUser(result.current_user.id, 
																	result.current_user.login,
																	result.user_token);
							DorbevanApp.saveApplicationUser();
						}
					} else if (statusCode == 422) {
						// On registration errors, double the line breaks between messages
						result.validation_errors = result.validation_errors.replace("\n", "\n\n");
					}
					listener.onRequestComplete(statusCode, result);
				}
			}
			
			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		// secureFlag makes this POST go over https; the flag is stripped before sending.
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(secureFlag);
		// Fields are nested under the "user" object
		postParams.add(new BasicNameValuePair("user[login]", username));
		postParams.add(new BasicNameValuePair("user[password]", password));
		postParams.add(new BasicNameValuePair("user[email]", email));
		// Sends "1" for the agree_to_terms field with every signup.
		postParams.add(new BasicNameValuePair("user[agree_to_terms]", "1"));
		
		Uri.Builder uriBuilder = new Uri.Builder().path(SIGNUP_REQUEST_PATH);
		executeAPIRequest(uriBuilder, postParams, signupRequestListener, SignupResponse.class);
	}
	
	
	/* LOGOUT */
	public static void logout(final APIRequestTaskListener<?> listener) {
		// The caller's listener may be null; every callback checks it before use.
		APIRequestTaskListener<Object> logoutRequestListener = new APIRequestTaskListener<Object>() {
			@Override
			public void onRequestStart() {
				// The URL, including any user_token, is built before this task is created, so
				// clearing the local user here does not remove the token from this logout request
				// itself.
				DorbevanApp.destroyApplicationUser();
				if (listener != null) {
					listener.onRequestStart();
				}
			}

			@Override
			public void onRequestComplete(int statusCode, Object result) {
				if (listener != null) {
					// The caller always receives a null result, whatever the server returned.
					listener.onRequestComplete(statusCode, null);
				}
				
				// Need to get new play token for user now that logged out
				getPlayToken(new EmptyAPIRequestListener<PlayToken>());
			}
			
			@Override
			public void onRequestCancel() {
				if (listener != null) {
					listener.onRequestCancel();
				}
			}

			@Override
			public void onRequestError(int errorCode) {
				if (listener != null) {
					listener.onRequestError(errorCode);
				}
			}
		};
		
		Uri.Builder uriBuilder = new Uri.Builder().path(LOGOUT_REQUEST_PATH);
		executeAPIRequest(uriBuilder, logoutRequestListener, Object.class);
	}
	
	
	
	
	

	/* GET FEATURED MIXES */
	public static APIRequestTask<MixSet> getFeaturedMixes(final APIRequestTaskListener<MixSet> listener) {
		// Convenience overload that requests the first page of featured mixes.
		return getFeaturedMixes(listener, 1);
	}

	public static APIRequestTask<MixSet> getFeaturedMixes(final APIRequestTaskListener<MixSet> listener, int page) {
		// The reply carries the mix set and its mixes as separate fields, so the mixes are
		// attached to the MixSet before it is stored as currentMixSet and forwarded. Unlike
		// getMixes, it does not touch currentMixSetId.
		APIRequestTaskListener<MixSetResponse> mixesRequestListener = new APIRequestTaskListener<MixSetResponse>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, MixSetResponse result) {
				if (result != null) {
					MixSet mixSet = result.mix_set;
					mixSet.mixes = result.mixes;
					DorbevanApp.getAppData().currentMixSet = mixSet;
					
					listener.onRequestComplete(statusCode, mixSet);
				}
			}
			
			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		Uri.Builder uriBuilder = new Uri.Builder().path(FEATURED_MIXES_REQUEST_PATH);
		// Both featured-mix overloads request PER_PAGE mixes per page.
		uriBuilder.appendQueryParameter(QUERY_PER_PAGE, DorbevanAPI.PER_PAGE);
		uriBuilder.appendQueryParameter(QUERY_PAGE, Integer.toString(page));
		
		APIRequestTask<?> task = executeAPIRequest(uriBuilder, mixesRequestListener, MixSetResponse.class);
		
		return (APIRequestTask<MixSet>) task;
	}
	
	/* GET USER MIXES */
	public static APIRequestTask<MixSet> getUserMixes(APIRequestTaskListener<MixSet> listener, String profilePath) {
		// Convenience overload that requests the first page of a user's mixes.
		return getUserMixes(listener, profilePath, 1);
	}
	
	public static APIRequestTask<MixSet> getUserMixes(APIRequestTaskListener<MixSet> listener, String profilePath, int page) {
		// profilePath "/abc" gives "users/abc/mixes.json"; no extra query parameters are passed.
		String path = USER_REQUEST_PATH + profilePath + "/" + MIXES_REQUEST_PATH;
		return getMixes(listener, path, new ArrayList<BasicNameValuePair>(), page);
	}
	
	/* GET MIXES */
	public static APIRequestTask<MixSet> getMixes(APIRequestTaskListener<MixSet> listener, List<BasicNameValuePair> mixesParams) {
		// Convenience overload that uses the general mixes path and the first page.
		return getMixes(listener, mixesParams, 1);
	}
	
	public static APIRequestTask<MixSet> getMixes(APIRequestTaskListener<MixSet> listener, List<BasicNameValuePair> mixesParams, int page) {
		return getMixes(listener, MIXES_REQUEST_PATH, mixesParams, page);
	}
	
	/**
	 * Every mix-list request funnels here: caller parameters become query parameters, and page and
	 * per_page are appended after them. The caller's list is only read.
	 */
	public static APIRequestTask<MixSet> getMixes(final APIRequestTaskListener<MixSet> listener, String basePath, List<BasicNameValuePair> mixesParams, int page) {
		APIRequestTaskListener<MixSet> mixesRequestListener = new APIRequestTaskListener<MixSet>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, MixSet result) {
				if (result != null) {
					// The mixes come without a mix_set_id, so the id of the set they came in is used
					if (result.mixes != null) {
						for (Mix mix: result.mixes) {
							// Every mix in the set receives the set's id, e.g. set 55 stamps 55 on
							// each mix, which playMix later copies into currentMixSetId.
							mix.mix_set_id = result.id;
						}
					}
					
					// Overwrites both currentMixSet and currentMixSetId with each successful page,
					// so the most recently loaded page is the current set.
					DorbevanApp.getAppData().currentMixSet = result;
					DorbevanApp.getAppData().currentMixSetId = result.id;
					
					listener.onRequestComplete(statusCode, result);
				}
			}
			
			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		Uri.Builder uriBuilder = new Uri.Builder().path(basePath);
		for (BasicNameValuePair param: mixesParams) {
			uriBuilder.appendQueryParameter(param.getName(), param.getValue());
		}
		uriBuilder.appendQueryParameter(QUERY_PAGE, Integer.toString(page))
				  .appendQueryParameter(QUERY_PER_PAGE, DorbevanAPI.PER_PAGE);
		
		APIRequestTask<MixSet> task = executeAPIRequest(uriBuilder, mixesRequestListener, MixSet.class);
		
		return task;
	}
	
	/* GET MIXES WITH TAGS */
	public static APIRequestTask<MixSet> getMixesWithTagCloud(final APIRequestTaskListener<MixSet> listener, List<BasicNameValuePair> mixesParams) {
		// Convenience overload that requests the first page with a tag cloud.
		return getMixesWithTagCloud(listener, mixesParams, 1);
	}
	
	public static APIRequestTask<MixSet> getMixesWithTagCloud(final APIRequestTaskListener<MixSet> listener, List<BasicNameValuePair> mixesParams, ArrayList<Tag> tags) {
		// Convenience overload that requests the first page filtered by the given tags.
		return getMixesWithTagCloud(listener, mixesParams, tags,  1);
	}
	
	/**
	 * Appends to the caller's list, which must therefore be mutable and will still hold the tags
	 * and include pairs after the call.
	 */
	public static APIRequestTask<MixSet> getMixesWithTagCloud(final APIRequestTaskListener<MixSet> listener, List<BasicNameValuePair> mixesParams, ArrayList<Tag> tags, int page) {
		mixesParams.add(new BasicNameValuePair(QUERY_TAGS, joinTags(tags)));
		return getMixesWithTagCloud(listener, mixesParams, page);
	}
	
	public static APIRequestTask<MixSet> getMixesWithTagCloud(final APIRequestTaskListener<MixSet> listener, List<BasicNameValuePair> mixesParams, int page) {
		// Adds include=tag_cloud to the caller's list before delegating.
		mixesParams.add(new BasicNameValuePair(QUERY_INCLUDE, DorbevanAPI.INCLUDE_TAG_CLOUD));
		return getMixes(listener, mixesParams, page);
	}

	/* GET LIKED MIX FEED WITH TAG CLOUD */
	public static APIRequestTask<MixSet> getLikedMixesWithTagCloud(final APIRequestTaskListener<MixSet> listener) {
		// Convenience overload that requests the first page of liked mixes.
		return getLikedMixesWithTagCloud(listener, 1);
	}
	
	public static APIRequestTask<MixSet> getLikedMixesWithTagCloud(final APIRequestTaskListener<MixSet> listener, ArrayList<Tag> tags) {
		// Convenience overload that requests the first page of liked mixes filtered by tags.
		return getLikedMixesWithTagCloud(listener, tags, 1);
	}
	
	public static APIRequestTask<MixSet> getLikedMixesWithTagCloud(final APIRequestTaskListener<MixSet> listener, int page) {
		// With no current user, it returns null and invokes no listener callback, so callers must
		// handle a null task.
		if (DorbevanApp.getAppData().currentUser == null) {
			// TODO: In case where user is not logged in, should listener.onRequestCancel() here
			return null;
		}
		
		// Builds a fresh parameter list each call, so nothing leaks between requests.
		ArrayList<BasicNameValuePair> mixesParams = new ArrayList<BasicNameValuePair>();
		mixesParams.add(new BasicNameValuePair(QUERY_VIEW, LIKED_MIXES_QUERY));
		mixesParams.add(new BasicNameValuePair(QUERY_INCLUDE, DorbevanAPI.INCLUDE_TAG_CLOUD));
		
		return getMixes(listener, mixesParams, page);
	}
	
	public static APIRequestTask<MixSet> getLikedMixesWithTagCloud(final APIRequestTaskListener<MixSet> listener, ArrayList<Tag> tags, int page) {
		// Same logged-in check as the untagged overload: null is returned and no callback fires.
		if (DorbevanApp.getAppData().currentUser == null) {
			// TODO: In case where user is not logged in, should listener.onRequestCancel() here
			return null;
		}
		ArrayList<BasicNameValuePair> mixesParams = new ArrayList<BasicNameValuePair>();
		mixesParams.add(new BasicNameValuePair(QUERY_VIEW, LIKED_MIXES_QUERY));
		mixesParams.add(new BasicNameValuePair(QUERY_INCLUDE, DorbevanAPI.INCLUDE_TAG_CLOUD));
		// Tags are added last, after view and include, joined by joinTags.
		mixesParams.add(new BasicNameValuePair(QUERY_TAGS, joinTags(tags)));
		
		return getMixes(listener, mixesParams, page);
	}
	
	
	/* GET MIX FEED WITH TAG CLOUD */
	public static APIRequestTask<MixSet> getMixFeedWithTagCloud(final APIRequestTaskListener<MixSet> listener) {
		// Convenience overload that requests the first page of the feed.
		return getMixFeedWithTagCloud(listener, 1);
	}
	
	public static APIRequestTask<MixSet> getMixFeedWithTagCloud(final APIRequestTaskListener<MixSet> listener, int page) {
		// With no current user, it returns null and invokes no callback.
		if (DorbevanApp.getAppData().currentUser == null) {
			// TODO: In case where user is not logged in, should listener.onRequestCancel() here
			return null;
		}
		
		ArrayList<BasicNameValuePair> mixesParams = new ArrayList<BasicNameValuePair>();
		// view=following selects the feed of followed users' mixes.
		mixesParams.add(new BasicNameValuePair(QUERY_VIEW, MIX_FEED_QUERY));
		mixesParams.add(new BasicNameValuePair(QUERY_INCLUDE, DorbevanAPI.INCLUDE_TAG_CLOUD));
		
		return getMixes(listener, mixesParams, page);
	}
	
	public static APIRequestTask<MixSet> getMixFeedWithTagCloud(final APIRequestTaskListener<MixSet> listener, ArrayList<Tag> tags) {
		// Convenience overload that requests the first page of the feed filtered by tags.
		return getMixFeedWithTagCloud(listener, tags, 1);
	}
	
	public static APIRequestTask<MixSet> getMixFeedWithTagCloud(final APIRequestTaskListener<MixSet> listener, ArrayList<Tag> tags, int page) {
		// Same logged-in check: null is returned and no callback fires.
		if (DorbevanApp.getAppData().currentUser == null) {
			// TODO: In case where user is not logged in, should listener.onRequestCancel() here
			return null;
		}
		
		ArrayList<BasicNameValuePair> mixesParams = new ArrayList<BasicNameValuePair>();
		mixesParams.add(new BasicNameValuePair(QUERY_VIEW, MIX_FEED_QUERY));
		mixesParams.add(new BasicNameValuePair(QUERY_INCLUDE, DorbevanAPI.INCLUDE_TAG_CLOUD));
		// Tags are joined by joinTags and sent as the tags parameter.
		mixesParams.add(new BasicNameValuePair(QUERY_TAGS, joinTags(tags)));
		
		return getMixes(listener, mixesParams, page);
	}
	
	
	

	/* PLAY MIX + MANAGE PLAY QUEUE */
	/* TODO: HANDLE PART TWO OF REQUEST FAILING TO RETURN NEXT TRACK */
	public static void playMix(final APIRequestTaskListener<Set> listener, final Mix mix) {
		// Step 1: Check for play token (first request this session)
		if (DorbevanApp.getAppData().playToken == null) {
			// When no token is stored, it fetches one and then calls playMix again. getPlayToken
			// forwards only a non-null reply, after storing the token, so the retry takes the
			// token-present path. The retry's adapter has an empty start callback, so the caller
			// sees onRequestStart once.
			APIRequestTaskListener<PlayToken> playRequestNoTokenListener = new APIRequestTaskListener<PlayToken>() {
				@Override
				public void onRequestStart() {
					listener.onRequestStart();
				}

				@Override
				public void onRequestComplete(int statusCode, PlayToken result) {
					playMix(new APIRequestTaskListener<Set>() {
						@Override
						public void onRequestStart() { }

						@Override
						public void onRequestComplete(int statusCode, Set result) {
							listener.onRequestComplete(statusCode, result);
						}

						@Override
						public void onRequestCancel() {
							listener.onRequestCancel();
						}

						@Override
						public void onRequestError(int errorCode) {
							listener.onRequestError(errorCode);
						}
						
					}, mix);
				}

				@Override
				public void onRequestCancel() {
					listener.onRequestCancel();
				}

				@Override
				public void onRequestError(int errorCode) {
					listener.onRequestError(errorCode);
				}
			};
			// Execution continues past this block. getTracksPlayed then returns at once because
			// the token is still null, so only the retry started above goes on to play the mix.
			getPlayToken(playRequestNoTokenListener);
		}
		
		// Set the correct mix_set_id to be used by other requests during this session
		DorbevanApp.getAppData().currentMixSetId = mix.mix_set_id;
		
		// Step 2: Fill in playlist with tracks previously played
		APIRequestTaskListener<Tracks> tracksPlayedRequestListener = new APIRequestTaskListener<Tracks>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, Tracks result) {
				// Clear previous tracklist & play the next track from current mix
				DorbevanApp.getAppData().currentTracklist.clear();

				// getTracksPlayed replaces a null reply with an empty Tracks, so result is
				// non-null here; only its list may be null or empty.
				if (result.tracks != null && result.tracks.size() > 0) {
					DorbevanApp.getAppData().currentTracklist.addAll(result.tracks);
				}
				
				// Step 3: Actually play the mix now that the track queue has been updated
				Uri.Builder uriBuilder = new Uri.Builder().path(SET_REQUEST_PATH + DorbevanApp.getAppData().playToken + PLAY_REQUEST_PATH);
				uriBuilder.appendQueryParameter(QUERY_MIX_ID, Integer.toString(mix.id));
				uriBuilder.appendQueryParameter(QUERY_INCLUDE, DorbevanAPI.INCLUDE_NEXT_TRACK);
				
				getTrack(listener, uriBuilder);
			}

			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		getTracksPlayed(tracksPlayedRequestListener, mix.id);
	}
	
	/* PLAY NEXT TRACK */
	public static void nextTrack(final APIRequestTaskListener<Set> listener) {
		// Reads currentMix, which getMix and getNextMix set; with no current mix, nothing is sent
		// and no callback fires.
		if (DorbevanApp.getAppData().currentMix != null) {
			// Token "abc" and current mix 7 give "sets/abc/next.json?mix_id=7&include=next_track".
			Uri.Builder uriBuilder = new Uri.Builder().path(SET_REQUEST_PATH + DorbevanApp.getAppData().playToken + NEXT_TRACK_REQUEST_PATH);
			uriBuilder.appendQueryParameter(QUERY_MIX_ID, Integer.toString(DorbevanApp.getAppData().currentMix.id));
			uriBuilder.appendQueryParameter(QUERY_INCLUDE, DorbevanAPI.INCLUDE_NEXT_TRACK);
			
			getTrack(listener, uriBuilder);
		}
	}
	
	/* SKIP TRACK */
	public static void skipTrack(final APIRequestTaskListener<Set> listener) {
		// Same guard as nextTrack: without a current mix, nothing is sent and no callback fires.
		if (DorbevanApp.getAppData().currentMix != null) {
			// Uses the skip suffix with the same token, mix id and include parameters as
			// nextTrack.
			Uri.Builder uriBuilder = new Uri.Builder().path(SET_REQUEST_PATH + DorbevanApp.getAppData().playToken + SKIP_TRACK_REQUEST_PATH);
			uriBuilder.appendQueryParameter(QUERY_MIX_ID, Integer.toString(DorbevanApp.getAppData().currentMix.id));
			uriBuilder.appendQueryParameter(QUERY_INCLUDE, DorbevanAPI.INCLUDE_NEXT_TRACK);
			
			getTrack(listener, uriBuilder);
		}
	}
	
	/* GET TRACK */
	private static void getTrack(final APIRequestTaskListener<Set> listener, Uri.Builder uriBuilder) {
		// Shared by play, next and skip: unwraps SetResponse, stores the Set as currentSet, then
		// forwards it. A null parse produces no callback.
		APIRequestTaskListener<SetResponse> trackRequestListener = new APIRequestTaskListener<SetResponse>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, SetResponse result) {
				if (result != null) {
					DorbevanApp.getAppData().currentSet = result.set;
					listener.onRequestComplete(statusCode, result.set);
				}
			}

			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		executeAPIRequest(uriBuilder, trackRequestListener, SetResponse.class);
	}
	
	
	/* PLAY NEXT MIX */
	public static void getNextMix(final APIRequestTaskListener<Mix> listener) {
		// Stores the returned mix as currentMix, stamps it with currentMixSetId, then starts it
		// with playMix. The caller receives the Mix only after the play chain completes; cancel
		// and error from that chain are not passed on.
		APIRequestTaskListener<NextMix> mixRequestListener = new APIRequestTaskListener<NextMix>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, NextMix result) {
				if (result != null) {
					final Mix mixObj = result.next_mix;
					DorbevanApp.getAppData().currentMix = mixObj;
					// The next-mix reply is not stamped by getMixes, so the set id stored earlier
					// is copied onto it.
					DorbevanApp.getAppData().currentMix.mix_set_id = DorbevanApp.getAppData().currentMixSetId;
					
					playMix(new APIRequestTaskListener<Set>() {
						@Override
						public void onRequestStart() { }

						@Override
						public void onRequestComplete(int statusCode, Set result) {
							listener.onRequestComplete(statusCode, mixObj);
						}

						@Override
						public void onRequestCancel() {	}

						@Override
						public void onRequestError(int errorCode) { }
					}, mixObj);
				}
			}

			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		// The path always uses the stored play token, e.g. "sets/abc/next_mix.json".
		Uri.Builder uriBuilder = new Uri.Builder().path(SET_REQUEST_PATH + DorbevanApp.getAppData().playToken + NEXT_MIX_REQUEST_PATH);
		
		// The request is sent only when a mix is current; otherwise no callback fires at all.
		if (DorbevanApp.getAppData().currentMix != null) {
			uriBuilder.appendQueryParameter(QUERY_MIX_ID, Integer.toString(DorbevanApp.getAppData().currentMix.id));
			uriBuilder.appendQueryParameter(QUERY_MIX_SET_ID, Integer.toString(DorbevanApp.getAppData().currentMixSetId));
			executeAPIRequest(uriBuilder, mixRequestListener, NextMix.class);
		}
	}
	
	/* SET THE SPECIFIED MIX AS CURRENT */
	public static void getMix(Mix mix) {
		// Sets currentMix locally without any request, which makes nextTrack, skipTrack,
		// getNextMix and sendTrackReporting usable for that mix.
		DorbevanApp.getAppData().currentMix = mix;
	}
	
	/* GET MIX */
	public static void getMix(final APIRequestTaskListener<Mix> listener, int mixID) {
		// Unwraps MixResponse, stores the Mix as currentMix and forwards it. A null parse produces
		// no callback.
		APIRequestTaskListener<MixResponse> mixRequestListener = new APIRequestTaskListener<MixResponse>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, MixResponse result) {
				if (result != null) {
					Mix mixObj = result.mix;
					DorbevanApp.getAppData().currentMix = mixObj;
					listener.onRequestComplete(statusCode, mixObj);
				}
			}

			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		// mixID 7 gives "mixes/7.json".
		Uri.Builder uriBuilder = new Uri.Builder().path(MIX_REQUEST_PATH + mixID + ".json");
		executeAPIRequest(uriBuilder, mixRequestListener, MixResponse.class);
	}
	
	


    
    /* TOGGLE LIKE MIX */
    public static void toggleLikeMix(final APIRequestTaskListener<Mix> listener, long mixID) {
		// Without a user token, it returns immediately and no callback fires.
		if (DorbevanApp.getAppData().userToken == null) {
			return;
		}
		
		APIRequestTaskListener<MixResponse> likeRequestListener = new APIRequestTaskListener<MixResponse>() {
			@Override
			public void onRequestStart() {
				// The liked flag is flipped on whatever mix is current when the request starts,
				// before the server replies; the mix is not looked up by mixID.
				Mix m = DorbevanApp.getAppData().currentMix;
				if (m != null) {
					m.liked_by_current_user = !m.liked_by_current_user;
				}
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, MixResponse result) {
				if (result != null) {
					Mix m = result.mix;
					listener.onRequestComplete(statusCode, m);
				}
			}

			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		// mixID 7 gives "mixes/7/toggle_like.json".
		Uri.Builder uriBuilder = new Uri.Builder().path(MIX_REQUEST_PATH + mixID + "/" + TOGGLE_LIKE_REQUEST_PATH);
		DorbevanAPI.executeAPIRequest(uriBuilder, likeRequestListener, MixResponse.class);
    }
    
    /* TOGGLE FOLLOW USER */
    public static void toggleFollowUser(final APIRequestTaskListener<User> listener, String path) {
		// Without a user token, it returns immediately and no callback fires.
		if (DorbevanApp.getAppData().userToken == null) {
			return;
		}
		
		APIRequestTaskListener<UserResponse> followRequestListener = new APIRequestTaskListener<UserResponse>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, UserResponse result) {
				if (result != null) {
					User u = result.user;
					listener.onRequestComplete(statusCode, u);
				}
			}

			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		// path must start with "/": "/abc" gives "users/abc/toggle_follow.json".
		Uri.Builder uriBuilder = new Uri.Builder().path(USER_REQUEST_PATH + path + "/" + TOGGLE_FOLLOW_REQUEST_PATH);
		DorbevanAPI.executeAPIRequest(uriBuilder, followRequestListener, UserResponse.class);
    }
    
    
    /* TOGGLE FAVORITE TRACK */
    public static void toggleFavTrack(final APIRequestTaskListener<Track> listener, int trackID) {
		// Guarded by the loggedIn flag rather than the user token used by the like and follow
		// toggles.
		if (DorbevanApp.getAppData().loggedIn == false) {
			return;
		}
		
		// Update the local copy first, then the server
		TracklistManager.toggleFavTrack(trackID);
		
		APIRequestTaskListener<Track> favRequestListener = new APIRequestTaskListener<Track>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, Track result) {
				if (result != null) {
					listener.onRequestComplete(statusCode, result);
				}
			}

			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		// trackID 9 gives "tracks/9/toggle_fav.json"; the reply is parsed directly as a Track.
		Uri.Builder uriBuilder = new Uri.Builder().path(TRACK_REQUEST_PATH + trackID + "/" + TOGGLE_FAV_REQUEST_PATH);
		DorbevanAPI.executeAPIRequest(uriBuilder, favRequestListener, Track.class);
    }

    
    /* GET TRACKS PLAYED */
    public static void getTracksPlayed(final APIRequestTaskListener<Tracks> listener, int mixID) {
		// Without a play token, it returns with no callback. playMix relies on this when it has
		// just started fetching a token.
		if (DorbevanApp.getAppData().playToken == null) {
			return;
		}
		
		APIRequestTaskListener<Tracks> tracksRequestListener = new APIRequestTaskListener<Tracks>() {
			@Override
			public void onRequestStart() {
				listener.onRequestStart();
			}

			@Override
			public void onRequestComplete(int statusCode, Tracks result) {
				// A null parse is replaced with an empty Tracks so the playMix adapter can read
				// result.tracks safely.
				if (result == null) {
					result = new Tracks();
				}
				listener.onRequestComplete(statusCode, result);
			}

			@Override
			public void onRequestCancel() {
				listener.onRequestCancel();
			}

			@Override
			public void onRequestError(int errorCode) {
				listener.onRequestError(errorCode);
			}
		};
		
		// Token "abc" and mix 7 give "sets/abc/tracks_played.json?mix_id=7".
		Uri.Builder uriBuilder = new Uri.Builder().path(SET_REQUEST_PATH + DorbevanApp.getAppData().playToken + TRACKS_PLAYED_REQUEST_PATH);
		uriBuilder.appendQueryParameter(QUERY_MIX_ID, Integer.toString(mixID));
		executeAPIRequest(uriBuilder, tracksRequestListener, Tracks.class);
    }

    
    
    
    /* GET REVIEWS */
    public static void getMixReviews(final APIRequestTaskListener<Reviews> listener, int mixID) {
    	// Convenience overload that requests the first page of reviews.
    	getMixReviews(listener, mixID, 1);
    }
    
    public static void getMixReviews(final APIRequestTaskListener<Reviews> listener, int mixID, int page) {
		// mixID 7 gives "mixes/7/reviews.json" with page and per_page.
		Uri.Builder uriBuilder = new Uri.Builder().path(MIX_REQUEST_PATH + mixID + REVIEWS_PATH);
		uriBuilder.appendQueryParameter(QUERY_PAGE, Integer.toString(page));
		uriBuilder.appendQueryParameter(QUERY_PER_PAGE, DorbevanAPI.PER_PAGE);
		
		executeAPIRequest(uriBuilder, listener, Reviews.class);
    }
    
    
    /* ADD MIX REVIEW */
    public static void addMixReview(final APIRequestTaskListener<Review> listener, Review review) {
		// The path is just "/reviews.json"; the mix is identified by the review[mix_id] body
		// field.
		Uri.Builder uriBuilder = new Uri.Builder().path(REVIEWS_PATH);
		
		// No secureFlag is added, so this POST uses https only when a user token is present; that
		// token is appended to this same list.
		List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
		postParams.add(new BasicNameValuePair("review[mix_id]", Integer.toString(review.mix_id)));
		postParams.add(new BasicNameValuePair("review[body]", review.body));
	    
		executeAPIRequest(uriBuilder, postParams, listener, Review.class);
    }
    
    
    /* SEND TRACK REPORTING */
    public static void sendTrackReporting(int trackID) {
		// Both a play token and a current mix are required; otherwise nothing is sent.
		if (DorbevanApp.getAppData().playToken == null || DorbevanApp.getAppData().currentMix == null) {
			return;
		}
		
		// The reply is discarded through EmptyAPIRequestListener.
		Uri.Builder uriBuilder = new Uri.Builder().path(SET_REQUEST_PATH + DorbevanApp.getAppData().playToken + REPORTING_PATH);
		uriBuilder.appendQueryParameter(QUERY_TRACK_ID, Integer.toString(trackID));
		uriBuilder.appendQueryParameter(QUERY_MIX_ID, Integer.toString(DorbevanApp.getAppData().currentMix.id));
		
		executeAPIRequest(uriBuilder, new EmptyAPIRequestListener<Object>(), Object.class);
    }

	
	
	/**
	 * Used for most GET requests
	 */
	private static <T> APIRequestTask<T> executeAPIRequest(Uri.Builder uriBuilder, APIRequestTaskListener<T> listener, Class<T> returnType) {
		// The GET overload always uses https, regardless of what the request carries.
		uriBuilder.scheme(REQUEST_PROTOCOL_SECURE);
		uriBuilder.authority(REQUEST_HOST);
		
		uriBuilder.appendQueryParameter(QUERY_API_KEY, API_KEY);
		uriBuilder.appendQueryParameter(QUERY_API_VERSION, API_VERSION);
		// user_token is added only while a user is logged in, so the same call made while logged
		// out sends no token.
		if (DorbevanApp.getAppData().userToken != null) {
			uriBuilder.appendQueryParameter(QUERY_USER_TOKEN, DorbevanApp.getAppData().userToken);
		}
		
		// The URL is fixed as a string here, so later changes to app state do not alter a request
		// already created.
		APIRequestTask<T> request = new APIRequestTask<T>(uriBuilder.build().toString(), listener, returnType);
		request.execute(new String[]{});
		return request;
	}
	
	/**
	 * Used for certain POST requests that require a body
	 */
	private static <T> APIRequestTask<T> executeAPIRequest(Uri.Builder uriBuilder, List<NameValuePair> postParams,
			APIRequestTaskListener<T> listener, Class<T> returnType) {
		
		// Params flagged with secureFlag, or carrying the user token, are sent over https; the flag itself is not sent
		boolean secure = postParams.remove(secureFlag);
		// List.remove returns true only if a pair equal to secure=true was present;
		// BasicNameValuePair compares name and value, so a caller-built pair with those values
		// counts too. A logged-in user's POST is also sent over https.
		if (secure || DorbevanApp.getAppData().userToken != null) {
			uriBuilder.scheme(REQUEST_PROTOCOL_SECURE);
		} else {
			// Plain http is used only for a POST with no secure flag and no user token, such as a
			// review posted while logged out.
			uriBuilder.scheme(REQUEST_PROTOCOL);
		}
		uriBuilder.authority(REQUEST_HOST);

		uriBuilder.appendQueryParameter(QUERY_API_KEY, API_KEY);
		uriBuilder.appendQueryParameter(QUERY_API_VERSION, API_VERSION);
		if (DorbevanApp.getAppData().userToken != null) {
			// For POSTs the token is sent in the body rather than the query string.
			if (postParams != null) {
				postParams.add(new BasicNameValuePair(QUERY_USER_TOKEN, DorbevanApp.getAppData().userToken));
			}
		}
		
		// The remaining body pairs go to the task, which starts at once; the returned task can be
		// kept by the caller.
		APIRequestTask<T> request = new APIRequestTask<T>(uriBuilder.build().toString(), postParams, listener, returnType);
		request.execute(new String[]{});
		return request;
	}
	
}

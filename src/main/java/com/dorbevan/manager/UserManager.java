/*
 * Signs users in and out and keeps the current user in step across the app data, the local user
 * database and the stored user id preference. Each sign-in method sends a DorbevanApi request with
 * a callback that wraps the caller's; on an accepted response it records the user through
 * setApplicationUser, then hands the response on through super.success. autoLogin rebuilds the
 * session from the stored id and the database row, then refreshes it from the server with
 * syncUser. logout undoes that state. The fields are either filled by the Context constructor or
 * injected into the no-argument constructor's instance.
 */
package com.dorbevan.manager;

import android.content.Context;
import android.content.Intent;

import com.dorbevan.R;
import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.commons.model.SignupResponse;
import com.dorbevan.commons.model.Trunk;
import com.dorbevan.commons.model.User;
import com.dorbevan.controllers.music.MusicService;
import com.dorbevan.database.UsersSQLManager;
import com.dorbevan.helpers.GoogleAuthHelper;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.kahuna.sdk.Kahuna;

import java.net.HttpURLConnection;

import javax.inject.Inject;

import org.joda.time.DateTime;

import timber.log.Timber;

public class UserManager {

    @Inject
    DorbevanApp app;

    @Inject
    UsersSQLManager usersSQLManager;

    @Inject
    PreferenceManager preferenceManager;

    /**
     * Leaves all three fields null until a MembersInjector sets them, as UserManager_Factory does;
     * calling any method before that fails.
     */
    @Inject
    UserManager() { }

    /**
     * Builds its own collaborators instead of relying on injection, and keeps the application
     * context so the manager does not hold an Activity.
     */
    public UserManager(Context context) {
	app = (DorbevanApp) context.getApplicationContext();
	usersSQLManager = new UsersSQLManager(context);
	preferenceManager = new PreferenceManager(context);
    }

    public void login(String login, String password, final E8Callback<ProfileResponse> callback) {
	new DorbevanApi(app).login(login, password, new E8Callback<ProfileResponse>(callback) {
	    @Override
	    public void success(ProfileResponse profileResponse, int statusCode) {
		// All three checks must pass before any local state changes; a 2xx reply whose logged_in
		// is false leaves the current user untouched.
		if (HttpHelper.isOkCode(statusCode) && profileResponse != null && profileResponse.logged_in) {
		    setApplicationUser(profileResponse.user);

		    if (profileResponse.trunk != null)
			updateSidebarAndHomeData(profileResponse.trunk);

		    app.getTracker().userLogin();
		}

		// Runs on every path, so the caller's callback sees failed logins too, after any local
		// state has been updated.
		super.success(profileResponse, statusCode);
	    }
	});
    }

    /**
     * Clears the stored user id and tokens first, so a later autoLogin finds nothing to restore
     * even if a later step here fails.
     */
    public void logout() {
	// Kahuna logout
	Kahuna.getInstance().logout();

	app.getTracker().userLogout();

	// Delete any user specificities
	destroyApplicationUser();

	// Sign out from Google Play Services
	GoogleAuthHelper.newInstance(app).connectAndSignOut();
	
	// Call the music service to stop the song
	Intent intent = new Intent(app, MusicService.class);
	intent.setAction("shutdown");

	app.startService(intent);
	app.getAppData().resetPlaybackInfo();
	app.clearAppData();
    }

    public void signup(String login, String email, String password, final E8Callback<SignupResponse> callback) {
	// Execute the request
	new DorbevanApi(app).signup(login, email, password, new E8Callback<SignupResponse>(callback) {
	    @Override
	    public void success(SignupResponse logInResponse, int statusCode) {
		// Accepts any status whose decimal text starts with "20": 200 and 201 pass, while 302 or
		// 401 leave local state unchanged.
		if (String.valueOf(statusCode).startsWith("20") && logInResponse != null && logInResponse.user_created) {
		    setApplicationUser(logInResponse.user);

		    app.getTracker().signup();

		    // Unlike login, the home data is fetched afresh instead of being read from the
		    // response.
		    app.getHomeController().fetchTrunk();
		}
		super.success(logInResponse, statusCode);
	    }
	});
    }

    /**
     * Passes the caller's callback straight through, so no local user or home data is set here.
     */
    public void retrieve8tracksFacebookUser(Context context, String facebookAccessToken,
	                                            E8Callback<ProfileResponse> callback) {
	if (facebookAccessToken != null) {
	    new DorbevanApi(app).loginFacebook(facebookAccessToken, callback);
	} else {
	    Timber.e("UserManager -> No Facebook Token received, impossible "
	           + "to authenticateFacebookWith8tracks(). Terminating.");

	    new ErrorDialogBuilder(context).create(R.string.facebook_error).show();
	}
    }

    public void loginWithFacebook(Context context, E8Callback<ProfileResponse> callback,
	                   String facebookToken, final boolean updateApplicationUser) {
	if (facebookToken != null) {
	    new DorbevanApi(app).loginFacebook(facebookToken,
		    	new E8Callback<ProfileResponse>(callback) {
		    @Override
		    public void success(ProfileResponse profileResponse, int statusCode) {
			if (HttpHelper.isOkCode(statusCode) && profileResponse != null && profileResponse.logged_in) {
			    // With updateApplicationUser false, the call only checks the token and leaves the
			    // current user and home data as they were.
			    if (updateApplicationUser) {
				setApplicationUser(profileResponse.user);
				updateSidebarAndHomeData(profileResponse.trunk);
			    }
			}
			super.success(profileResponse, statusCode);
		    }
		});
	} else {
	    Timber.e("UserManager -> No Facebook Token received, impossible "
	            + "to authenticateFacebookWith8tracks(). Terminating.");

	    new ErrorDialogBuilder(context).create(R.string.facebook_error).show();
	}
    }

    public void updateSidebarAndHomeData(Trunk trunk) {
        app.getHomeController().setData(trunk);
    }

    public void loginWithGooglePlus(final Context context,
                                    E8Callback<ProfileResponse> callback,
                                    String googleToken,
                                    final boolean updateApplicationUser) {
	if (googleToken != null) {
	    new DorbevanApi(app).loginGoogle(googleToken, new E8Callback<ProfileResponse>(callback) {
		@Override
		public void success(ProfileResponse profileResponse, int statusCode) {
		    if (HttpHelper.isOkCode(statusCode) && profileResponse != null && profileResponse.logged_in) {
			if (updateApplicationUser) {
			    setApplicationUser(profileResponse.user);
			    updateSidebarAndHomeData(profileResponse.trunk);
			}
		    }

		    super.success(profileResponse, statusCode);
		}
	    });
	} else {
	    Timber.e("UserManager -> No G+ AuthToken received, impossible to "
	            + "authenticateGooglePlusWith8tracks(). Terminating.");

	    new ErrorDialogBuilder(context).create(R.string.facebook_error).show();
	}
    }

    /**
     * The user must be non-null; its id becomes the user_id_key preference that autoLogin later
     * reads back.
     */
    public void setApplicationUser(User user) {
	app.getAppData().setCurrentUser(user);
	usersSQLManager.addUser(user);
	preferenceManager.setPreference(R.string.user_id_key, user.id);
	identifyWithExternalServices();
    }

    /**
     * Unlike setApplicationUser, this updates the existing database row, stamps lastUpdate and
     * leaves the stored user id alone.
     */
    public void updateApplicationUser(User user) {
	app.getAppData().setCurrentUser(user);
	app.getAppData().lastUpdate = DateTime.now();
	usersSQLManager.updateUser(user);
    }

    public void destroyApplicationUser() {
	preferenceManager.clearPreference(R.string.user_id_key);
	preferenceManager.clearPreference(R.string.play_token_key);
	preferenceManager.clearPreference(R.string.facebook_token_key);
	preferenceManager.clearPreference(R.string.facebook_token_expires_key);

	// Clear user data
	app.getAppData().resetUserInfo();
    }

    /**
     * A stored id of -1 is treated as no saved user and marks the auto login as failed.
     */
    public void autoLogin() {
	if (preferenceManager.getIntPreference(R.string.user_id_key) != -1) {
	    try {
		User user = usersSQLManager.getUser(preferenceManager.getIntPreference(R.string.user_id_key));
		if (user != null) {
		    // Update current user
		    app.getAppData().setCurrentUser(user);
		    app.getAppData().successfullyAutoLoggedIn = true;
		    identifyWithExternalServices();
		    // Runs only after the cached user is installed, so the app works offline while the
		    // server copy is fetched; a 401 reply then logs out.
		    syncUser(user);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} else {
	    app.getAppData().successfullyAutoLoggedIn = false;
	}
    }

    /**
     * Unlike syncUser, this requires an OK status and has no softFailure override, so a 401 does
     * not log the user out.
     */
    public void syncProfileSilently(User user) {
	try {
	    new DorbevanApi(app).silently().user(
		user.id,
		new E8Callback<ProfileResponse>() {
		    @Override
		    public void success(ProfileResponse sessionResponse, int statusCode) {
		        if (sessionResponse != null && sessionResponse.user != null
				&& HttpHelper.isOkCode(statusCode))
			    updateApplicationUser(sessionResponse.user);
		}
	    });
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void syncUser(User user) {
	new DorbevanApi(app).user(
	    user.id,
	    new E8Callback<ProfileResponse>() {
		@Override
		public void success(ProfileResponse sessionResponse, int statusCode) {
		    if (sessionResponse != null && sessionResponse.user != null)
			updateApplicationUser(sessionResponse.user);
		}

		// Returns true for every code; only 401 triggers logout.
		@Override
		public boolean softFailure(ProfileResponse errorResponse, int code) {
		    // Handle logged out status
		    if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
			logout();

		    return true;
		}
	    });
    }

    public void forgotPassword(String email, final E8Callback<APIResponseObject> callback) {
	new DorbevanApi(app).resetPassword(email, "android", callback);
    }

    public void updatePassword(String currentPassword, String newPassword,
	                       final E8Callback<ProfileResponse> callback) {
	new DorbevanApi(app).updatePassword(currentPassword, newPassword, callback);
    }

    private void identifyWithExternalServices() {
    }
}

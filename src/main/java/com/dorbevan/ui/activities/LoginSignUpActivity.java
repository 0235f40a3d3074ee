/*
 * Entry screen that either forwards an already logged-in user straight to their mix screen or
 * offers email login, signup, Facebook and Google+ sign in. Facebook sign in goes through the
 * active Facebook session: SessionStatusCallback is attached while the screen is visible, and once
 * the session opens it sends the session to userManager, whose reply reaches loginRequestCallback.
 * Google+ sign in goes from the fragment's signIn to onSignedIn, then GooglePlusTokenWorker
 * fetches an OAuth token off the main thread and passes it to userManager, whose reply reaches
 * googlePlusRequestCallback. A successful reply from either path ends in reRouteLoggedUser.
 * Activity results are forwarded to both the Facebook session and the Google+ fragment.
 */
package com.dorbevan.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.crittercism.app.CritterCallback;
import com.crittercism.app.CritterUserData;
import com.crittercism.app.CritterUserDataRequest;
import com.dorbevan.Constants;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.model.UserResponse;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;
import com.dorbevan.ui.fragments.googleplus.PlusClientFragment;
import com.dorbevan.util.Logger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.PlusClient;
import com.kahuna.sdk.KahunaAnalytics;

import java.io.IOException;

/**
 * Entry screen offering login, signup, Facebook and Google+ sign in.
 * Pressing the Facebook button calls onFacebookClick(), which opens the active Facebook session for read
 * (or builds a new one); once the session is opened, SessionStatusCallback logs the user in at 8tracks.
 */
public class LoginSignUpActivity extends LoginSignupBaseActivity implements
        PlusClientFragment.OnSignedInListener {

    /**
     * Request code given to the Google+ fragment's signIn; the result comes back through
     * onActivityResult, which forwards every result to the fragment.
     */
    public static final int REQUEST_CODE_PLUS_CLIENT_FRAGMENT = 0;

    private Button loginBtn;
    private Button signupBtn;
    private Button facebookBtn;
    private SignInButton googlePlusBtn;

    /**
     * Handles the server's reply to the Facebook login. It is built in initCallbacks, which runs
     * from onCreate before any button can start a login.
     */
    private AjaxCallback<UserResponse> loginRequestCallback;
    private AjaxCallback<UserResponse> googlePlusRequestCallback;
    /**
     * One shared instance, so that the addCallback and removeCallback calls in onStart, onStop,
     * onFacebookClick and reRouteLoggedUser all refer to the same listener.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    private PlusClientFragment mSignInFragment;

    /**
     * Request code for the recovery screen launched from getAuthToken when Google asks the user to
     * grant access.
     */
    protected static final int REQUEST_AUTHORIZATION = 2001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Returning user, let him in
         */
        if (DorbevanApp.getInstance().getAppData().loggedIn) {

            Logger.i("USER ALREADY LOGGED IN, REROUTING");

            // Stays false unless the launching intent carries EXTRA_NEW_USER_FLOW set to true;
            // routeAfterLogin in the base class puts that extra on the intent it builds.
            boolean newUser = false;

            Bundle options = getIntent().getExtras();

            if (options != null) {
                newUser = options.getBoolean("EXTRA_NEW_USER_FLOW", false);
            }

            // finish() inside reRouteLoggedUser does not return from onCreate, so the layout and
            // Facebook setup below still run for this instance.
            reRouteLoggedUser(newUser);
        }

        ((DorbevanApp) getApplication()).stopAnyAudio();

        setContentView(R.layout.login_signup_view);
        // Kept for the Google+ button's signIn, the signOut in onSignedIn and the forwarding of
        // activity results.
        mSignInFragment = PlusClientFragment.getPlusClientFragment(this, null);

        // Must follow setContentView, because initUI looks its buttons up by id in that layout.
        initUI();

        /**
         * If no Facebook session is active, restore it from the saved state or build a new one,
         * make it the active session and open it for read when a cached token was loaded.
         */

        Session session = Session.getActiveSession();

        // An already active session is reused as it is; a session is only restored or built here
        // when none exists yet.
        if (session == null) {

            Logger.i("LoginSignup: FACEBOOK SESSION IS NULL...");

            if (savedInstanceState != null) {
                Logger.i("LoginSignup: ...RESTORING FACEBOOK SESSION FROM SAVED INSTANCE");
                // restoreSession can still yield null, for example when the bundle holds no saved
                // session, so the next check builds one from scratch.
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }

            if (session == null) {
                Logger.i("LoginSignup: ...CREATING NEW FACEBOOK SESSION FROM SCRATCH");
                session = new Session.Builder(this).setApplicationId(Constants.FACEBOOK_API_KEY).build();
            }

            // The session is made active before it is opened because onStart, onSaveInstanceState,
            // onActivityResult and onFacebookClick all call getActiveSession() and use the result
            // without a null check.
            Session.setActiveSession(session);

            // A cached token means the session can open without user input, and opening it fires
            // statusCallback, which logs in at once; a session without a token waits for the
            // Facebook button.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        }

        Logger.i("LoginSignup: FACEBOOK SESSION INFORMATION: " + session.toString());
    }

    /**
     * Picks the landing screen from the current user's follow count: 0 follows goes to hot mixes,
     * while any other count (for example 3) goes to the mix feed. newUser is passed on as
     * EXTRA_NEW_USER_FLOW.
     */
    private void reRouteLoggedUser(boolean newUser) {

        Intent i;

        if (DorbevanApp.getInstance().getAppData().currentUser.follows_count == 0) {
            i = DorbevanIntentFactory.hotMixesIntent();
        } else {
            i = DorbevanIntentFactory.mixFeedIntent();
        }

        if (newUser) {
            i.putExtra("EXTRA_NEW_USER_FLOW", true);
        }

        // Removing the Facebook listener stops later session changes from starting another login;
        // any exception, such as having no active session, is only printed.
        try {
            Logger.d("LoginSignup->Removing Facebook Callbacks, we no longer care about Facebook");
            Session.getActiveSession().removeCallback(statusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the login name is sent to analytics; the email argument is null.
        KahunaAnalytics.setUsernameAndEmail(DorbevanApp.getInstance().getAppData().currentUser.login, null);

        // CLEAR_TOP combined with finish() below keeps this screen from being returned to with the
        // back button.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        finish();
    }

    private void initUI() {
        loginBtn = (Button) findViewById(R.id.login_submit_btn);
        signupBtn = (Button) findViewById(R.id.signup_submit_btn);
        facebookBtn = (Button) findViewById(R.id.facebook_button);
        googlePlusBtn = (SignInButton) findViewById(R.id.sign_in_button);

        initButtons();
        initCallbacks();

        // Only the presence of EXTRA_SIGNUP matters, not its value; the signup screen opens on top
        // and this screen stays underneath it.
        if (getIntent().hasExtra("EXTRA_SIGNUP")) {
            goToSignup();
        }
    }

    private void goToSignup() {
        Intent i = DorbevanIntentFactory.signupIntent();
        // The flag and the zero-argument overridePendingTransition both suppress the transition,
        // so the next screen appears without animation.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    private void goToLogin() {
        Intent i = DorbevanIntentFactory.loginIntent();
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Stores the Facebook session in the bundle so that onCreate's restoreSession can rebuild
        // it after the activity is recreated.
        Session.saveSession(session, outState);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        Logger.i("LoginSignUpActivity->onActivityResult()");
        // The Facebook session and then the Google+ fragment both receive every result, whatever
        // its request code.
        Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);

        mSignInFragment.handleOnActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.i("LoginSignUpActivity->onStart()");

        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        ((DorbevanApp) getApplication()).getTracker().onStartScreen();

        // Paired with removeCallback in onStop, so Facebook state changes only reach this screen
        // while it is visible.
        Session.getActiveSession().addCallback(statusCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.i("LoginSignUpActivity->onResume()");

        // Clears any progress dialog left over from an earlier login attempt, such as one still
        // showing when a Google recovery screen returns; with no dialog, dismissLoading does
        // nothing.
        dismissLoading();

        // The crash check runs once per app flag: the flag is cleared right after the request is
        // made, so later resumes skip it.
        if (DorbevanApp.getInstance().isShouldCheckForCrashLastTime()) {


            CritterCallback cb = new CritterCallback() {
                @Override
                public void onCritterDataReceived(CritterUserData critterUserData) {

                    if (critterUserData.crashedOnLastLoad()) {
                        // The dialog is posted to the UI thread because views and dialogs may only
                        // be shown from there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.i("#################### APP CRASHED LAST TIME ####################");

                                AlertDialog alertDialog = new AlertDialog.Builder(LoginSignUpActivity.this).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
                                alertDialog.setTitle(getString(R.string.dialog_crash_title));
                                alertDialog.setMessage(getString(R.string.dialog_crash_body));
                                alertDialog.setIcon(R.drawable.dali);
                                alertDialog.setCanceledOnTouchOutside(true);
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }
                        });

                    }
                }
            };

            CritterUserDataRequest request = new CritterUserDataRequest(cb).requestDidCrashOnLastLoad();
            request.makeRequest();
            DorbevanApp.getInstance().setShouldCheckForCrashLastTime(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.i("LoginSignUpActivity->onStop()");

        Session.getActiveSession().removeCallback(statusCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_signup_view, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    private void initButtons() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLogin();
            }
        });

        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSignup();
            }
        });

        View.OnClickListener facebookClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookClick();
            }
        };

        facebookBtn.setOnClickListener(facebookClick);

        // SIZE_WIDE shows the wide form of the Google sign-in button.
        googlePlusBtn.setSize(SignInButton.SIZE_WIDE);
        googlePlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing this flag before signIn makes onSignedIn log in instead of signing the
                // client back out.
                DorbevanApp.getInstance().getAppData().logOutGooglePlus = false;
                mSignInFragment.signIn(REQUEST_CODE_PLUS_CLIENT_FRAGMENT);

            }
        });
    }

    /**
     * If the active session is neither opened nor closed (for example, newly created), it is
     * opened as it is. Otherwise, whether it is already opened or has been closed, a new session
     * replaces it as the active session and is opened. Either way statusCallback receives the
     * result and starts the server login.
     */
    private void onFacebookClick() {
        Session.getActiveSession().addCallback(statusCallback);
        ((DorbevanApp) getApplication()).getTracker().clickFacebookConnect();

        Session session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {

            Logger.i("OPENING SESSION FOR READ");

            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));

        } else {
            Logger.i("SESSION IS NOT OPPENED, OPENING ACTIVE SESSION");
            // The open request is tied to this activity and the callback, not to a session, so it
            // can be built before the new session.
            Session.OpenRequest openRequest = new Session.OpenRequest(this).setCallback(statusCallback);
            session = new Session.Builder(this).setApplicationId(Constants.FACEBOOK_API_KEY).build();
            Logger.i("CREATED TOKEN LOADED, setting active and opening for read");
            try {
                Session.setActiveSession(session);
                session.openForRead(openRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initCallbacks() {
        loginRequestCallback = new AjaxCallback<UserResponse>() {
            @Override
            public void callback(String url, UserResponse response, AjaxStatus status) {
                dismissLoading();

                // Success needs all three: HTTP 200, a parsed response and logged_in set.
                // user_created then picks signup or login tracking and is passed on as the
                // new-user flag.
                if ((status.getCode() == 200) && (response != null) && (response.logged_in)) {

                    if (response.user_created) {
                        ((DorbevanApp) getApplication()).getTracker().signupWithFacebook();
                    } else {
                        ((DorbevanApp) getApplication()).getTracker().userLoginWithFacebook();
                    }

                    reRouteLoggedUser(response.user_created);
                } else if (status.getCode() == -101) {
                    new NetworkErrorDialogBuilder(LoginSignUpActivity.this)
                            .create()
                            .show();
                } else {
                    new ErrorDialogBuilder(LoginSignUpActivity.this)
                            .create(R.string.login_error, R.string.login_error_message)
                            .show();
                }
            }

        };

        googlePlusRequestCallback = new AjaxCallback<UserResponse>() {
            @Override
            public void callback(String url, UserResponse response, AjaxStatus status) {
                dismissLoading();

                if ((status.getCode() == 200) && (response != null) && (response.logged_in)) {

                    if (response.user_created) {
                        ((DorbevanApp) getApplication()).getTracker().signupWithGooglePlus();
                    } else {
                        ((DorbevanApp) getApplication()).getTracker().userLoginWithGooglePlus();
                    }

                    reRouteLoggedUser(response.user_created);
                } else if ((response != null) && (response.errors != null)) {
                    new ErrorDialogBuilder(LoginSignUpActivity.this)
                            .create(R.string.login_error, response.errors)
                            .show();
                } else if (status.getCode() == -101) {
                    new NetworkErrorDialogBuilder(LoginSignUpActivity.this)
                            .create()
                            .show();
                } else {
                    new ErrorDialogBuilder(LoginSignUpActivity.this)
                            .create(R.string.login_error, R.string.login_error_message)
                            .show();
                }
            }

        };

    }

    /**
     * Runs on the worker thread, because GoogleAuthUtil.getToken blocks. It returns null after a
     * network, recoverable or other Google auth failure, and rethrows any other exception wrapped
     * in a RuntimeException.
     */
    private String getAuthToken(PlusClient plusClient) {
        String accessToken = null;
        try {

            // The "oauth2:" prefix followed by space-separated scopes requests one token that
            // covers both the email scope and the Plus login scope.
            String scopes = "oauth2:https://www.googleapis.com/auth/userinfo.email " +
                    "https://www.googleapis.com/auth/plus.login";

            accessToken = GoogleAuthUtil.getToken(this, plusClient.getAccountName(), scopes);

        } catch (IOException transientEx) {
            // Network or server error
            Logger.d("IO EXCEPTION");
        } catch (UserRecoverableAuthException e) {

            // Recover (with e.getIntent())
            Logger.d("UserRecoverableAuthException");
            Logger.d(e.getMessage());

            // Launches Google's consent screen; its result arrives in onActivityResult under
            // REQUEST_AUTHORIZATION, and this call still returns null.
            Intent recover = e.getIntent();
            startActivityForResult(recover, REQUEST_AUTHORIZATION);
            accessToken = null;

        } catch (GoogleAuthException authEx) {

            Logger.d("GoogleAuthException");
            Logger.d(authEx.getMessage());

        } catch (Exception e) {
            Logger.d("Exception");
            throw new RuntimeException(e);
        }
        return accessToken;
    }

    @Override
    public void onSignedIn(PlusClient plusClient) {
        Logger.d("LoginSignupActivity: onSignedIn");

        // Logs in only when app data exists and logOutGooglePlus is false. Otherwise the client
        // that just connected is signed out, which is the path used when the flag is still set.
        if ((DorbevanApp.getInstance().getAppData() != null) && (!DorbevanApp.getInstance().getAppData().logOutGooglePlus)) {
            showLoading(R.string.logging_in);

            DorbevanApp.getInstance().getAppData().logOutGooglePlus = false;
            // The token is fetched in an AsyncTask because the token call blocks; the loading
            // dialog shown above stays up until the server reply or another dismissLoading call.
            new GooglePlusTokenWorker().execute(plusClient);
        } else { // Google+ login is switched off, so sign out instead of logging in again
            if (mSignInFragment != null) {
                dismissLoading();
                mSignInFragment.signOut();
            }
        }
    }

    private class SessionStatusCallback implements Session.StatusCallback {
        @SuppressWarnings("deprecation")
        @Override
        public void call(final Session session, SessionState state, Exception exception) {

            Logger.i("LoginSignup: ######## FACEBEOOK STATUS CALLBACK ########: " + state.toString());

            // Any opened session starts the server login, whatever the exact state. A failed login
            // is only tracked, and all other states are ignored.
            if (session != null && session.isOpened()) {

                showLoading(R.string.connecting_to_facebook);

                Logger.i("LoginSignup: FACEBOON SESSION IS OPENED, CALLING 8tracks");

                // loginRequestCallback dismisses the loading dialog shown above when the server
                // replies.
                userManager.loginWithFacebook(LoginSignUpActivity.this, loginRequestCallback, session);

            } else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
                ((DorbevanApp) getApplication()).getTracker().rejectFacebookConnect();
            }
        }
    }

    /**
     * Takes the PlusClient from onSignedIn as params[0], runs getAuthToken in the background and,
     * in onPostExecute on the UI thread, calls the server only when a token came back. With a null
     * token no request is made and the loading dialog stays up until dismissLoading runs, for
     * example in onResume.
     */
    private class GooglePlusTokenWorker extends AsyncTask<PlusClient, Void, String> {
        @Override
        protected String doInBackground(PlusClient... params) {
            return getAuthToken(params[0]);
        }

        @Override
        protected void onPostExecute(String accessToken) {
            if (accessToken != null) {
                Logger.d("We got the G+ Auth Token, time to call 8tracks!");
                userManager.loginWithGooglePlus(LoginSignUpActivity.this, googlePlusRequestCallback, accessToken);
            }
        }
    }
}

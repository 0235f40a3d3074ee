package com.dorbevan.ui.fragments.googleplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

import timber.log.Timber;

/**
 * Wraps a GoogleApiClient for Plus sign-in, sign-out and token fetching, reporting to one
 * GoogleApiClientCallbacks; resolution screens start only through resolvePendingError.
 */
public class GoogleApiClientHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * handleActivityResult tells results apart by these codes, so they must differ from each other
     * and from the host activity's codes.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1001;

    /**
     * A constant int value that identifies an intent request for recovering from an error during the
     * process of fetching an OAuth 2.0 token.
     */
    private static final int RC_RECOVER_AUTH = 4561;

    /* A flag indicating that a PendingIntent is in progress and prevents us from starting
     * further intents. */
    private boolean mResolvingGoogleError = Boolean.FALSE;

    /**
     * Set by signOut when not connected; the next connect then clears the account instead of
     * reporting sign-in, and a failed connect just resets it.
     */
    private boolean mTryingToSignOut = Boolean.FALSE;

    /* Track whether the sign-in button has been clicked so that we know to resolve
     * all issues preventing sign-in without waiting.
     */
    private boolean mSignInClicked = Boolean.FALSE;

    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the user clicks sign-in.
     */
    private ConnectionResult mConnectionResult;

    /**
     * A pending error to attempt to resolve.
     */
    private Intent mPendingResolutionError;

    private final GoogleApiClient mGoogleApiClient;

    private GoogleApiClientCallbacks mGoogleApiClientCallback;

    /**
     * Lock used to block the thread that needs to wait until post-recovery
     * re-authentication completes.
     */
    private final Object recoverySyncObj;

    /**
     * Whether the last auth recovery screen ended with RESULT_OK; read by the thread woken from
     * recoverySyncObj, which retries the token only then.
     */
    private boolean mAuthRecovered;

    public interface GoogleApiClientCallbacks{
        public void onGoogleConnected(GoogleApiClientHelper helper);
        public void onAuthTokenFail(GoogleApiClientHelper helper);
        public void onSignInError();
    }

    public void setGoogleApiClientCallback(GoogleApiClientCallbacks callback){
        this.mGoogleApiClientCallback = callback;
    }


    public GoogleApiClientHelper(Context c){
        mGoogleApiClient = new GoogleApiClient.Builder(c)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(new Scope("email"))
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        recoverySyncObj = new Object();
    }

    public void signIn(){
        // Ignored while a resolution is on screen or a connect is running, so two flows never
        // start at once.
        if (!mResolvingGoogleError && !mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;

            if (mConnectionResult != null) {
                handleConnectionError();
            } else {
                /* connect API now */
                mGoogleApiClient.connect();
            }
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        boolean handled = false;
        // A cancelled resolution clears mSignInClicked, so the reconnect below stores any new
        // failure without surfacing it. Only these results return true.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if(resultCode != Activity.RESULT_OK){
                mSignInClicked = false;
            }
            mResolvingGoogleError = false;
            if(!mGoogleApiClient.isConnecting()){
                mGoogleApiClient.connect();
            }
            handled = true;
        } else if (requestCode == RC_RECOVER_AUTH) {
            // The auth intent is used up, so a later failure resolves its own error.
            mPendingResolutionError = null;
            /* Wake up the thread waiting in getAuthToken, also when the user cancelled */
            synchronized (recoverySyncObj) {
                mAuthRecovered = resultCode == Activity.RESULT_OK;
                recoverySyncObj.notify();
            }
        }
        return handled;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if(mTryingToSignOut){
            mTryingToSignOut = false;
            clearAccount();
        }
        else{
            mSignInClicked = false;
            if (this.mGoogleApiClientCallback != null) {
                this.mGoogleApiClientCallback.onGoogleConnected(this);
            }
        }
    }

    /**
     * clearDefaultAccount needs a connected client, so the disconnect must come after it.
     */
    private void clearAccount(){
        /* This removes the connected app from the account permissions page. */
        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if(mTryingToSignOut){
            mTryingToSignOut = false;
        }else{
            // Failures while a resolution runs are dropped; its result reconnects and brings a
            // fresh one.
            if (!mResolvingGoogleError) {
                /* Store the latest connection result and handle it if sign-in was requested. */
                mConnectionResult = result;
                if (mSignInClicked) {
                    handleConnectionError();
                }
            }
        }

    }

    private void handleConnectionError()
    {
        // With a pending auth intent, mConnectionResult may be null; the short-circuit keeps it
        // unread. A failure without a resolution is not reported.
        if(mPendingResolutionError != null || mConnectionResult.hasResolution())
        {
            if (this.mGoogleApiClientCallback != null) {
                this.mGoogleApiClientCallback.onSignInError();
            }
        }
    }

    public void resolvePendingError(Activity activity){
          if(mPendingResolutionError != null){
              resolveAuthError(activity, mPendingResolutionError);
          }else{
              resolveSignInError(activity);
          }
    }

    private void resolveAuthError(Activity activity, Intent resolutionIntent){
        activity.startActivityForResult(resolutionIntent, RC_RECOVER_AUTH);
    }

    /* A helper method to resolve the current ConnectionResult error. */
    protected void resolveSignInError(Activity activity) {
        try {
            // Set before launching so signIn and onConnectionFailed ignore events until the
            // REQUEST_CODE_SIGN_IN result clears it.
            mResolvingGoogleError = true;

            activity.startIntentSenderForResult(
                    mConnectionResult.getResolution().getIntentSender(),
                    REQUEST_CODE_SIGN_IN, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            /* The intent was canceled before it was sent.  Return to the default
             * state and attempt to connect to get an updated ConnectionResult.
             */
            mResolvingGoogleError = false;
            mGoogleApiClient.connect();
        }
    }

    /**
     * Blocks on network I/O and, for recoverable errors, on recoverySyncObj until
     * handleActivityResult notifies from the main thread, so call this only from a background
     * thread.
     */
    public String getAuthToken(final Activity activity){
        String scopes;
        String accessToken = null;
        try {
            scopes = "oauth2:email https://www.googleapis.com/auth/plus.login";
            accessToken = GoogleAuthUtil.getToken(activity, Plus.AccountApi.getAccountName(mGoogleApiClient),
                    scopes);
        } catch (IOException transientEx) {
            /* Network or server error */
            if (this.mGoogleApiClientCallback != null) {
                this.mGoogleApiClientCallback.onAuthTokenFail(this);
            }
        } catch (final GooglePlayServicesAvailabilityException playEx) {
            // Uses REQUEST_CODE_SIGN_IN, so the dialog's result takes the reconnect path; this
            // branch returns null without calling onAuthTokenFail. The dialog is built and shown
            // on the main thread, as this method runs on a background one.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog alert = GooglePlayServicesUtil.getErrorDialog(
                            playEx.getConnectionStatusCode(),
                            activity,
                            REQUEST_CODE_SIGN_IN);

                    // Use the dialog to present to the user.
                    alert.show();
                }
            });
        } catch (UserRecoverableAuthException e) {
            /* We probably need to ask for permissions, so start the OAuth flow. */
            if (!mResolvingGoogleError) {
                // Launched later by resolvePendingError under RC_RECOVER_AUTH, reached through
                // onSignInError.
                mPendingResolutionError = e.getIntent();
                handleConnectionError();
                synchronized (recoverySyncObj) {
                    try {
                        // wait releases the lock until notify; the retry recurses, so each further
                        // recoverable error waits again. A cancelled recovery, or a resolution
                        // already running, returns null.
                        recoverySyncObj.wait();
                        accessToken = mAuthRecovered ? getAuthToken(activity) : null;
                    } catch (InterruptedException ignored) {
                        accessToken = null;
                    }
                }
            }

        } catch (GoogleAuthException authEx) {
            // The call is not ever expected to succeed
            // assuming you have already verified that
            // Google Play services is installed.
            Timber.e(authEx, "GoogleAuthException");

            if (this.mGoogleApiClientCallback != null) {
                this.mGoogleApiClientCallback.onAuthTokenFail(this);
            }
        } catch(IllegalStateException ise){
            Timber.e(ise, "IllegalStateException, trying to connect again");

            if (this.mGoogleApiClientCallback != null) {
                this.mGoogleApiClientCallback.onAuthTokenFail(this);
            }

        }
        catch(Exception e){
            Timber.e(e, "Exception");

            if (this.mGoogleApiClientCallback != null) {
                this.mGoogleApiClientCallback.onAuthTokenFail(this);
            }
            throw new RuntimeException(e);
        }
        return accessToken;
    }

    public void signOut(){
        // Connected: clear now. Otherwise connect first and let onConnected finish the sign-out.
        if(mGoogleApiClient.isConnected()){
            clearAccount();
        }
        else{
            //try to reconnect
            if (!mResolvingGoogleError && !mGoogleApiClient.isConnecting()) {
                mTryingToSignOut = true;
                // signIn also sets mSignInClicked; a failed connect only resets mTryingToSignOut,
                // leaving that flag set for the next failure.
                signIn();
            }
        }
    }

}

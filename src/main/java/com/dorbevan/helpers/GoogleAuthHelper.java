package com.dorbevan.helpers;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import timber.log.Timber;

/**
 * Wraps a GoogleApiClient with the Google sign-in API. The sign-in options ask for a server auth
 * code, which the backend login exchanges (UserManager.loginWithGooglePlus).
 */
public class GoogleAuthHelper {

    /**
     * Request code of the sign-in activity; the result handlers test for 0.
     */
    public static final int RC_SIGN_IN = 0;

    private static final String SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID";

    private final GoogleApiClient mGoogleApiClient;
    private final FragmentActivity mActivity;
    private final GoogleApiClient.OnConnectionFailedListener mListener;

    private GoogleAuthHelper(GoogleApiClient client, FragmentActivity activity,
                             GoogleApiClient.OnConnectionFailedListener listener) {
        mGoogleApiClient = client;
        mActivity = activity;
        mListener = listener;
    }

    private static GoogleSignInOptions signInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(SERVER_CLIENT_ID)
                .build();
    }

    /**
     * The client is managed by the activity's lifecycle (connected on start, disconnected on stop)
     * until stopAutoManage. When the listener is a Fragment, sign-in is started from that fragment,
     * so the result comes back to its onActivityResult.
     */
    public static GoogleAuthHelper newInstanceForSignIn(FragmentActivity activity,
                                                        GoogleApiClient.OnConnectionFailedListener listener) {
        GoogleApiClient client = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, listener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions())
                .build();
        return new GoogleAuthHelper(client, activity, listener);
    }

    /**
     * An unmanaged client, only for connectAndSignOut.
     */
    public static GoogleAuthHelper newInstance(Context context) {
        GoogleApiClient client = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions())
                .build();
        return new GoogleAuthHelper(client, null, null);
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void signIn() {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        if (mListener instanceof Fragment && ((Fragment) mListener).isAdded()) {
            ((Fragment) mListener).startActivityForResult(intent, RC_SIGN_IN);
        } else if (mActivity != null) {
            mActivity.startActivityForResult(intent, RC_SIGN_IN);
        }
    }

    public PendingResult<Status> signOut() {
        return Auth.GoogleSignInApi.signOut(mGoogleApiClient);
    }

    /**
     * Ends the lifecycle management and disconnects. Calling it again is harmless.
     */
    public void stopAutoManage() {
        if (mActivity != null) {
            mGoogleApiClient.stopAutoManage(mActivity);
        }
    }

    /**
     * Connects, signs the Google account out, then disconnects. Used at logout, so a later Google
     * login asks for the account again.
     */
    public void connectAndSignOut() {
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                signOut().setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        Timber.d("Google sign-out: %s", status);
                        mGoogleApiClient.disconnect();
                    }
                });
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        });
        mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                Timber.d("Google sign-out skipped, connection failed: %s", connectionResult);
            }
        });
        mGoogleApiClient.connect();
    }
}

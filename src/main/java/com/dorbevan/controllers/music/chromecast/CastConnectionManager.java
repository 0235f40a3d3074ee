/*
 * Connects a GoogleApiClient to a chosen cast device, then either joins an existing receiver
 * session or launches a new one, and reports each outcome to OnCastConnectionListener.
 * connectDevice stores the session id to rejoin and starts the connection. On connect,
 * ConnectionCallbacks chooses join or launch, and one shared result callback compares the returned
 * session id with the stored one to tell a join from a new session, then keeps the returned id.
 * teardown disconnects and clears that state, so it needs a prior connectDevice: it dereferences
 * the client.
 */
package com.dorbevan.controllers.music.chromecast;

import android.content.Context;
import android.os.Bundle;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.CastController;
import com.dorbevan.helpers.DevHelper;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import timber.log.Timber;

public class CastConnectionManager {


    private final Context mContext;
    private GoogleApiClient mApiClient;
    private final OnCastConnectionListener mCastConnectionListener;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final ConnectionFailedListener mConnectionFailedListener;
    private String mSessionId;

    /**
     * Device-level events for the client built in connectDevice.
     */
    Cast.Listener mCastClientListener = new Cast.Listener() {
        @Override
        public void onApplicationStatusChanged() {
            if (mApiClient != null) {
                try {
                    // getApplicationStatus throws IllegalStateException when the client is not
                    // connected, which is reported as an unexpected disconnect.
                    Timber.d("onApplicationStatusChanged: %s", Cast.CastApi.getApplicationStatus(mApiClient));
                } catch (IllegalStateException e) {
                    mCastConnectionListener.onSessionUnexpectedlyDisconnected();
                }
            }
        }

        @Override
        public void onVolumeChanged() {

        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            // The error code is only logged; the listener is told the session ended intentionally
            // whatever the code.
            Timber.e("application disconnected with error: %d", errorCode);
            mCastConnectionListener.onSessionIntentionallyDisconnected();
        }
    };

    public CastConnectionManager(Context context, OnCastConnectionListener listener) {
        mContext = context.getApplicationContext();
        mCastConnectionListener = listener;

        mConnectionCallbacks = new ConnectionCallbacks();
        mConnectionFailedListener = new ConnectionFailedListener();
    }

    /**
     * A null sessionId makes onConnected launch a new application, and a non-null one makes it try
     * to rejoin that session. Each call builds a new client and replaces mApiClient.
     */
    public void connectDevice(CastDevice selectedDevice, String sessionId) {
        mSessionId = sessionId;
        Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(selectedDevice, mCastClientListener);
        mApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Cast.API, apiOptionsBuilder.build())
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mConnectionFailedListener)
                .build();
        mApiClient.connect();
        Timber.d("connecting device mSessionId: %s", mSessionId != null ? mSessionId : "null");
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    public void teardown() {
        Timber.d("tearing down");
        mApiClient.disconnect();
        mApiClient = null;
        // Resetting the flag keeps the next connection from being treated as a resume after
        // suspension.
        mConnectionCallbacks.mWaitingForReconnect = false;
        // With no stored id, the next connect launches a new application unless connectDevice
        // supplies an id.
        mSessionId = null;
    }

    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        /**
         * Set by onConnectionSuspended and cleared by the next onConnected.
         */
        private boolean mWaitingForReconnect;

        @Override
        public void onConnected(Bundle connectionHint) {
            Timber.d("device connected");
            // One callback serves both join and launch, so the branches below work from the stored
            // and returned session ids alone.
            ResultCallback<Cast.ApplicationConnectionResult> resultCallback = new ResultCallback<Cast.ApplicationConnectionResult>() {
                @Override
                public void onResult(Cast.ApplicationConnectionResult result) {
                    Status status = result.getStatus();
                    String applicationSessionId = result.getSessionId();
                    if (status.isSuccess()) {
                        Timber.d("session successfully started");
                        // Stored "s1" and returned "s1" counts as a join; a stored null, or a
                        // returned "s2", counts as a new session.
                        if (mSessionId != null && applicationSessionId.equals(mSessionId)) {
                            mCastConnectionListener.onExistingSessionJoinSuceeded(applicationSessionId);
                        } else {
                            mCastConnectionListener.onNewSessionCreationSuceeded(applicationSessionId);
                        }
                        // Kept so that a later suspension or reconnect rejoins this session.
                        mSessionId = applicationSessionId;
                    } else if (mSessionId != null && (applicationSessionId == null || !applicationSessionId.equals(mSessionId))) {
                        mSessionId = null;
                        Timber.e("session was not joined");
                        mCastConnectionListener.onExistingSessionJoinFailed();
                        mApiClient.disconnect();
                    } else {
                        Timber.e("session was not started");
                        mCastConnectionListener.onNewSessionCreationFailed();
                    }
                }
            };

            // After a suspension the stored session is rejoined; the flag is cleared first so only
            // one rejoin follows each suspension.
            if (mWaitingForReconnect) {
                mWaitingForReconnect = false;
                Timber.d("attempting re-join after waiting to reconnect");
                try {
                    Cast.CastApi.joinApplication(mApiClient, DevHelper.getCastReceiverId(mContext), mSessionId).setResultCallback(resultCallback);
                } catch (Exception e) {
                    Timber.e(e, "Failed to join application");
                    mCastConnectionListener.onExistingSessionJoinFailed();
                }
            } else if (mSessionId != null) {
                Timber.d("attempting re-join");
                try {
                    Cast.CastApi.joinApplication(mApiClient, DevHelper.getCastReceiverId(mContext), mSessionId).setResultCallback(resultCallback);
                } catch (Exception e) {
                    Timber.e(e, "Failed to join application");
                    mCastConnectionListener.onExistingSessionJoinFailed();
                }
            } else {
                try {
                    Timber.d("attempting launch");
                    Cast.CastApi.launchApplication(mApiClient, DevHelper.getCastReceiverId(mContext)).setResultCallback(resultCallback);
                } catch (Exception e) {
                    Timber.e(e, "Failed to launch application");
                    mCastConnectionListener.onNewSessionCreationFailed();
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Timber.e("connection suspended");
            mWaitingForReconnect = true;
        }
    }

    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            int errorCode = result.getErrorCode();
            Timber.e("connection failed: %d", errorCode);
            // A network error is reported as an unexpected disconnect. Any other code is passed to
            // the CastController and also reported as a failed session creation.
            if (errorCode == ConnectionResult.NETWORK_ERROR) {
                mCastConnectionListener.onSessionUnexpectedlyDisconnected();
            } else {
                getCastController().notifyCastActivityFailure(result);
                mCastConnectionListener.onNewSessionCreationFailed();
            }
        }
    }

    /**
     * Assumes the application context is an DorbevanApp. Any other context fails the cast.
     */
    private CastController getCastController() {
        return ((DorbevanApp) mContext.getApplicationContext()).getCastController();
    }
}

/*
 * Runs a cast session's messaging and playback over a connected GoogleApiClient. registerSession
 * attaches a CastChannel on the custom namespace and the RemoteMediaPlayer as message receivers on
 * that client, then asks the receiver for media status. Incoming custom messages pass from
 * CastChannel into mCastMessageListener, which hands data reminders to every registered listener
 * and forwards disconnect requests to the connection listener. Outgoing JSON, such as the
 * handshake, goes through sendMessage on the same namespace, while play, pause, load and status go
 * through the RemoteMediaPlayer. registerSession must run before sending, because sendMessage
 * drops messages while the client or channel is null.
 */
package com.dorbevan.controllers.music.chromecast;

import android.content.Context;
import android.widget.Toast;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Track;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CastApi {
    private static final String DEVICE_ID_KEY = "device_id";
    private static final String TAG = "CastApi";
    private static final String METHOD_TYPE_KEY = "method";
    private static final String METHOD_TYPE_HANDSHAKE = "handshake";
    private static final String PLAY_KEY = "play";

    private static final double VOLUME_INCREMENT = 0.05f;

    private final RemoteMediaPlayer mRemoteMediaPlayer;
    private final OnCastConnectionListener mOnCastConnectionListener;
    private final Toast volumeToast;
    /**
     * Replaced on each registerSession and nulled by unregisterSession; sendMessage uses it as the
     * "session registered" flag.
     */
    private CastChannel mCastChannel;
    private GoogleApiClient mApiClient;
    /**
     * Listeners are kept in add order and may repeat: a listener added twice gets each reminder
     * twice.
     */
    private final List<OnCastMessageListener> mOnCastMessageListeners = new ArrayList<>();

    /**
     * Single bridge handed to every CastChannel, so swapping channels never requires
     * re-registering the external listeners.
     */
    final OnCastMessageListener mCastMessageListener = new OnCastMessageListener() {
        @Override
        public void onDataReminder(Mix mix, Track track) {
            // Adding or removing a listener from inside onDataReminder changes the list during
            // this for-each, and ArrayList's iterator then throws ConcurrentModificationException.
            for (OnCastMessageListener onCastMessageListener : mOnCastMessageListeners) {
                onCastMessageListener.onDataReminder(mix, track);
            }
        }

        @Override
        public void onDisconnectRequest() {
            Timber.d("onDisconnect event received");
            // With a null connection listener the disconnect request is only logged.
            if (mOnCastConnectionListener != null) {
                mOnCastConnectionListener.onSessionIntentionallyDisconnected();
            }
        }
    };

    public CastApi(Context context, OnCastConnectionListener connectionListener) {
        mOnCastConnectionListener = connectionListener;
        mRemoteMediaPlayer = new RemoteMediaPlayer();
        volumeToast = new Toast(context.getApplicationContext());
    }

    /**
     * The client is stored before the callbacks are attached so that later play, pause, load and
     * status calls use this same client.
     */
    public void registerSession(final GoogleApiClient apiClient) {
        mApiClient = apiClient;

        // A fresh channel each time, all feeding the same fan-out listener.
        mCastChannel = new CastChannel(mCastMessageListener);

        try {
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient, CastChannel.NAMESPACE, mCastChannel);
            // The media player namespace is attached only after the custom one succeeds; an
            // exception on the first call skips this one.
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient, mRemoteMediaPlayer.getNamespace(), mRemoteMediaPlayer);
        } catch (IOException e) {
            Timber.e(e, "Exception while creating media channel");
        } catch (IllegalStateException e) {
            // An IllegalStateException here means the client is not connected, and it is reported
            // as an unexpected disconnect. Status is requested below only after an IOException.
            mOnCastConnectionListener.onSessionUnexpectedlyDisconnected();
            return;
        }
        mRemoteMediaPlayer.requestStatus(mApiClient);
    }

    /**
     * Only the custom namespace callback is removed here. Clearing mCastChannel makes sendMessage
     * a no-op until registerSession runs again.
     */
    public void unregisterSession() {
        if (mApiClient != null) {
            try {
                Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, CastChannel.NAMESPACE);
            } catch (IOException e) {
                Timber.e(e, "Exception while destroying channel");
            } catch (IllegalStateException ise) {
                // do nothing here
            }
            mCastChannel = null;
        }
    }

    /**
     * Null-safe: false before registerSession has stored a client.
     */
    public boolean isConnected() {
        return mApiClient != null && mApiClient.isConnected();
    }

    public boolean isConnecting(){
        return mApiClient != null && mApiClient.isConnecting();
    }

    /**
     * When nothing is registered the message is dropped and the callback is never called, so
     * callers cannot rely on getting a result. A client that is not connected throws
     * IllegalStateException, which is reported as an unexpected disconnect.
     */
    private void sendMessage(String message, ResultCallback<Status> callback) {
        if (mApiClient != null && mCastChannel != null) {
            try {
                Timber.tag(TAG);
                Timber.v("sending message: %s ", message);
                Cast.CastApi.sendMessage(mApiClient, CastChannel.NAMESPACE, message)
                        .setResultCallback(callback);
            } catch (IllegalStateException e) {
                mOnCastConnectionListener.onSessionUnexpectedlyDisconnected();
            }
        }
    }


    /**
     * For example, sendHandshake("abc", true, cb) sends
     * {"method":"handshake","play":true,"device_id":"abc"}; the pauseCurrent flag travels under
     * the "play" key.
     */
    public void sendHandshake(String deviceId, boolean pauseCurrent, ResultCallback<Status> callback) {
        JsonObject handshakeObject = new JsonObject();
        handshakeObject.addProperty(METHOD_TYPE_KEY, METHOD_TYPE_HANDSHAKE);
        handshakeObject.addProperty(PLAY_KEY, pauseCurrent);
        handshakeObject.addProperty(DEVICE_ID_KEY, deviceId);
        String message = handshakeObject.toString();
        sendMessage(message, callback);
    }


    public void addMessageListener(OnCastMessageListener onCastMessageListener) {
        mOnCastMessageListeners.add(onCastMessageListener);
    }

    public void removeMessageListener(OnCastMessageListener onCastMessageListener) {
        mOnCastMessageListeners.remove(onCastMessageListener);
    }





    /**
     * The reply is delivered to the listener given to setOnMediaStatusUpdatedListener, not
     * returned here.
     */
    public void requestMediaStatus() {
        mRemoteMediaPlayer.requestStatus(mApiClient);
    }




    /**
     * The player holds one listener, so each call replaces the previous one.
     */
    public void setOnMediaStatusUpdatedListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        mRemoteMediaPlayer.setOnStatusUpdatedListener(listener);
    }

    /**
     * Failures are only logged: a rejected play is logged with its status code, and a player in
     * the wrong state is logged as an error, with no callback to the caller.
     */
    public void play() {
        try {
            mRemoteMediaPlayer.play(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    Status status = result.getStatus();
                    if (!status.isSuccess()) {
                        Timber.tag(TAG);
                        Timber.w("Unable to toggle play: %d ", status.getStatusCode());
                    }
                }
            });
        } catch (IllegalStateException e) {
            Timber.tag(TAG);
            Timber.e(e, "Illegal remote media player state while trying to play. Possibly a bug.");
        }
    }

    /**
     * Follows the same pattern as play, with the same log-only handling of failures.
     */
    public void pause() {
        try {
            mRemoteMediaPlayer.pause(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    Status status = result.getStatus();
                    if (!status.isSuccess()) {
                        Timber.tag(TAG);
                        Timber.w("Unable to toggle pause: %d ", status.getStatusCode());
                    }
                }
            });
        } catch (IllegalStateException e) {
            Timber.tag(TAG);
            Timber.e(e, "Illegal remote media player state while trying to play. Possibly a bug.");
        }
    }

    /**
     * Returns the status the player last received; it does not contact the receiver.
     */
    public MediaStatus getMediaStatus() {
        return mRemoteMediaPlayer.getMediaStatus();
    }

    /**
     * Unlike play and pause, the PendingResult is returned so the caller handles the outcome; pos
     * is the start position in milliseconds.
     */
    public PendingResult<RemoteMediaPlayer.MediaChannelResult> load(MediaInfo mediaInfo, boolean autoPlay, long pos) {
        return mRemoteMediaPlayer.load(mApiClient, mediaInfo, autoPlay, pos);
    }

    /**
     * Estimated locally in milliseconds from the last status, without a round trip to the
     * receiver.
     */
    public long getApproximatePosition() {
        return mRemoteMediaPlayer.getApproximateStreamPosition();
    }
}

/*
 * Receives messages on the custom cast namespace, parses each as a JSON object and dispatches on
 * its "method" field. "disconnect" calls onDisconnectRequest, and "data_reminder" uses Gson to
 * turn the "mix" and "track" fields into model objects for onDataReminder. Messages with any other
 * method, or with none, are ignored.
 */
package com.dorbevan.controllers.music.chromecast;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Track;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import timber.log.Timber;

public class CastChannel implements Cast.MessageReceivedCallback {
    /**
     * Shared with CastApi, which registers this callback and sends handshakes under the same
     * namespace.
     */
    public static final String NAMESPACE = "urn:x-cast:com.dorbevan.cast";

    private static final String SENDER_ID = "senderId";
    private static final String METHOD_KEY = "method";
    private static final String MIX_KEY = "mix";
    private static final String TRACK_KEY = "track";
    private static final String METHOD_DISCONNECT = "disconnect";
    private static final String METHOD_DATA_REMINDER = "data_reminder";

    private final OnCastMessageListener mListener;

    public CastChannel(OnCastMessageListener listener) {
        mListener = listener;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace,
                                  String message) {
        Timber.tag("Cast");
        Timber.d("onMessageReceived: %s", message);
        JsonParser parser = new JsonParser();
        Gson gson = new Gson();
        // Parsing happens before the try below, so only dispatch errors are caught there.
        JsonObject json = parser.parse(message).getAsJsonObject();

        if (mListener != null && json.get(METHOD_KEY) != null) {
            String operation = json.get(METHOD_KEY).getAsString();
            try {
                if (operation.equals(METHOD_DISCONNECT)) {
                    mListener.onDisconnectRequest();
                } else if (operation.equals(METHOD_DATA_REMINDER)) {
                    // If the key is absent, json.get returns null and Gson yields null, so the
                    // listener can receive a null mix or track.
                    Mix mix = gson.fromJson(json.get(MIX_KEY), Mix.class);
                    Track track = gson.fromJson(json.get(TRACK_KEY), Track.class);
                    mListener.onDataReminder(mix, track);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

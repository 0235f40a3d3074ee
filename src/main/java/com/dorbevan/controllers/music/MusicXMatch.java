/*
 * Publishes the current track and playback state as broadcasts with the music metachanged and
 * playstatechanged actions, carrying title, artist, album, duration, position and a playing flag.
 * MusicService calls the two public methods from its media callback.
 */
package com.dorbevan.controllers.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.dorbevan.helpers.PlaybackHelper;

/**
 * Handles broadcasting "music-metadata-changed" events.
 */
public class MusicXMatch {
    private final Context context;

    public MusicXMatch(Context context) {
        this.context = context;
    }

    /**
     * Sends only when the metadata has both a mix and a track and a state is present; otherwise
     * nothing is broadcast.
     */
    public void broadcastMetadataChange(MediaMetadataCompat metadata, PlaybackStateCompat state) {
        if (metadata != null && PlaybackHelper.metadataHasMix(metadata) && PlaybackHelper.metadataHasTrack(metadata) && state != null) {
            Intent intent = new Intent();
            intent.setAction("com.android.music.metachanged");
            intent.putExtras(getBundle(metadata, state));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Same guard and bundle as broadcastMetadataChange; only the action differs, and it runs on
     * playback state changes.
     */
    public void broadcastStateChange(MediaMetadataCompat metadata, PlaybackStateCompat state) {
        if (metadata != null && PlaybackHelper.metadataHasMix(metadata) && PlaybackHelper.metadataHasTrack(metadata) && state != null) {
            Intent intent = new Intent();
            intent.setAction("com.android.music.playstatechanged");
            intent.putExtras(getBundle(metadata, state));
            context.sendBroadcast(intent);
        }
    }


    /**
     * Create scrobbler bundle to send to 3rd party application
     * @return Bundle to be sent to scrobbler application
     */
    private Bundle getBundle(MediaMetadataCompat metadata, PlaybackStateCompat state) {
        Bundle bundle = new Bundle();
        bundle.putString("track", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        bundle.putString("artist", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        bundle.putString("album", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        // getLong gives 0 when the metadata has no duration key.
        bundle.putLong("duration", metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // This is the position as last reported in the state, not moved forward to the current
        // time.
        bundle.putLong("position", state.getPosition());
        // Only STATE_PLAYING counts; buffering or paused states send false.
        bundle.putBoolean("playing", state.getState() == PlaybackStateCompat.STATE_PLAYING);
        bundle.putString("scrobbling_source", "com.dorbevan");
        return bundle;
    }


}

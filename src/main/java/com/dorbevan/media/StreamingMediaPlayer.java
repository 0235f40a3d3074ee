/*
 * Wraps the platform MediaPlayer so every instance plays on the music stream and holds a partial
 * wake lock while playing, both set up in the constructor. It also keeps a prepared flag and the
 * current Track. reset() clears both, along with the prepared listener and the base player state.
 * destroy() resets and then releases the player, which ends its use.
 */
package com.dorbevan.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.dorbevan.DorbevanApp;
import com.dorbevan.model.Track;
import com.dorbevan.util.Logger;

public final class StreamingMediaPlayer extends MediaPlayer {

    private boolean  prepared                         = false;
    private static final int      WAKE_MODE                   = PowerManager.PARTIAL_WAKE_LOCK;
    public String dataSourceURL = null;
    private Track mTrack;

    private static final int      STREAM_TYPE = AudioManager.STREAM_MUSIC;;

    /**
     * <code>StreamingMediaPlayer</code> extends base <code>MediaPlayer</code>
     * setting the wake lock and stream type.
     */
    public StreamingMediaPlayer() {
        super();
        initialize();
    }

    public void initialize() {
        setAudioStreamType(STREAM_TYPE);
        setWakeMode(DorbevanApp.getInstance(), WAKE_MODE);
    };

    @Override
    public void reset() {
        Logger.d("StreamingMediaPlayer->reset()");
        super.reset();
        prepared = false;
        setOnPreparedListener(null);
        setTrack(null);
    };

    public void destroy() {
        reset();
        release();
    }

    /**
     * Does not set a data source: it only records the URL in dataSourceURL and returns it
     * unchanged.
     */
    public String getStreamUrl(final String uRL) {
        dataSourceURL = uRL;
        return uRL;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public Track getTrack() {
        return mTrack;
    }

    public void setTrack(Track track) {
        this.mTrack = track;
    }
}

/*
 * Declares the playback operations a controller exposes over a Mix and its current Track:
 * starting, pausing, resuming, skipping, sleeping and killing playback, querying state and
 * position, setting volume, and reaching the IMediaPlayer and MediaSessionCompat in use. The
 * interface holds no state and fixes no call order.
 */
package com.dorbevan.controllers.music.playback;

import android.support.v4.media.session.MediaSessionCompat;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Track;
import com.dorbevan.mediaplayer.IMediaPlayer;

public interface PlaybackManager {
    public boolean isPlaying();
    public void playMix(Mix mix);
    public Track getCurrentTrack();
    public Mix getCurrentMix();
    public void resume();
    public void pause();
    public void kill();
    public void playNextMix();
    public IMediaPlayer getCurrentMediaPlayer();
    public boolean canSkip();
    public void skip();
    public boolean hasMix();
    boolean isAtLastTrack();

    void sleep(boolean immediate);

    public String getPlayToken();

    public boolean isPlaybackImmediatelyPossible();

    public long getPositionInCurrentTrack();

    void setVolume(float volume);

    MediaSessionCompat getSession();
}

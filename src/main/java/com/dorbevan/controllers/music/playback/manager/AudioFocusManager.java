package com.dorbevan.controllers.music.playback.manager;

import android.media.AudioManager;

import javax.inject.Inject;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener
{
	@Inject
    AudioManager audioManager;

    private final AudioManager.OnAudioFocusChangeListener focusChangeListener;
    /**
     * Changed by focus callbacks and on abandon: true after GAIN, false after permanent LOSS or
     * abandon; transient losses leave it as is.
     */
    private boolean hasAudioFocus = false;

    @Inject
	AudioFocusManager(AudioManager.OnAudioFocusChangeListener focusChangeListener)
	{
		this.focusChangeListener = focusChangeListener;
	}

    public int requestAudioFocus()
	{
		int result;
		// When focus is already held, GRANTED is returned without asking AudioManager again.
		if(!hasAudioFocus)
		{
			// Request audio focus for play back
			result = audioManager.requestAudioFocus(this,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus for long-running playback.
				AudioManager.AUDIOFOCUS_GAIN);
		}
		else
		{
			result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
		return result;
	}

    public int abandonAudioFocus()
	{
		hasAudioFocus = false;
		return audioManager.abandonAudioFocus(this);
	}

    public boolean hasAudioFocus()
	{
		return hasAudioFocus;
	}

    @Override
	public void onAudioFocusChange(int state)
	{
		switch(state)
		{
			case AudioManager.AUDIOFOCUS_GAIN:
				//Gain audio focus
				hasAudioFocus = true;
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				//Lost audio focus
				hasAudioFocus = false;
				break;
			default:
				break;
		}
		// Every change, transient ones included, is forwarded after the flag update, so the
		// listener already sees the new hasAudioFocus().
		focusChangeListener.onAudioFocusChange(state);
	}
}

/*
 * Callbacks through which MusicPlayerController reports loading, preloading, buffering, progress,
 * playback state and errors; errorType values are its ERROR_ constants.
 */
package com.dorbevan.media;

import com.dorbevan.model.Track;

public interface MusicPlayerListener {
	public void onBuffering(int percent);
	/**
	 * onErrorPosition is the playback position in milliseconds when the error happened.
	 */
	public void onAudioError(int errorType, Track currentTrack, int onErrorPosition);
	public void onPreloadAudioError(int errorType, Track currentTrack);
	public void onAudioLoaded();
	public void onAudioLoadStart();
	public void onPreloadingCompleted(String url);
	public void onPreloadingStart(String url);
	public void onProgress(int position);
	public void onPlaybackCompleted();
	public void onPlay();
	public void onPause();
	public void onStop();

}

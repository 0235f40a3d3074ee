/*
 * Plain mutable holder for playback status: the last service action, failure flags and URLs for
 * the current and preloading track, a seek position for retrying a failed track, the last mix and
 * player, and a buffering value. It has only getters and setters, with no validation and no
 * synchronization.
 */
package com.dorbevan.media;

import com.dorbevan.model.Mix;
import com.dorbevan.model.Player;

public class AudioStatus {

	/**
	 * Starts as an empty string rather than null, so callers can compare it without a null check.
	 */
	private String lastServiceAction = "";
	private boolean mFail = false;
	private boolean mPreloadingFail = false;
	private Mix mLastMix;
	private Player mLastPlayer;
	private String mFailedTrackURL;
	private String mFailedPreloadingTrackURL;
	/**
	 * Defaults to 0; both int fields hold whatever the caller last set, with no range check.
	 */
	private int mFailedTrackSeekPos;
	private int mCurrentBuffering;
	
	public boolean isFail() {
		return mFail;
	}
	public void setFail(boolean fail) {
		this.mFail = fail;
	}
	public boolean isPreloadingFail() {
		return mPreloadingFail;
	}
	public void setPreloadingFail(boolean mPreloadingFail) {
		this.mPreloadingFail = mPreloadingFail;
	}
	public String getLastServiceAction() {
		return lastServiceAction;
	}
	public void setLastServiceAction(String lastServiceAction) {
		this.lastServiceAction = lastServiceAction;
	}
	public Mix getLastMix() {
		return mLastMix;
	}
	public void setLastMix(Mix lastMix) {
		this.mLastMix = lastMix;
	}
	public Player getLastPlayer() {
		return mLastPlayer;
	}
	public void setLastPlayer(Player lastPlayer) {
		this.mLastPlayer = lastPlayer;
	}
	public String getFailedTrackURL() {
		return mFailedTrackURL;
	}
	public void setFailedTrackURL(String failedTrackURL) {
		this.mFailedTrackURL = failedTrackURL;
	}
	public String getFailedPreloadingTrackURL() {
		return mFailedPreloadingTrackURL;
	}
	public void setFailedPreloadingTrackURL(String failedPreloadingTrackURL) {
		this.mFailedPreloadingTrackURL = failedPreloadingTrackURL;
	}
	public int getFailedTrackSeekPos() {
		return mFailedTrackSeekPos;
	}
	public void setFailedTrackSeekPos(int failedTrackSeekPos) {
		this.mFailedTrackSeekPos = failedTrackSeekPos;
	}
	public int getCurrentBuffering() {
		return mCurrentBuffering;
	}
	public void setCurrentBuffering(int currentBuffering) {
		this.mCurrentBuffering = currentBuffering;
	}
}

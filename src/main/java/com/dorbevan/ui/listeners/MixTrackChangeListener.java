/*
 * Told of one new Track, or that there are new tracks, without details.
 */
package com.dorbevan.ui.listeners;

import com.dorbevan.commons.model.Track;

public interface MixTrackChangeListener extends BaseListener {
	public void onNewTrack(Track track);
	public void onNewTracks();
}

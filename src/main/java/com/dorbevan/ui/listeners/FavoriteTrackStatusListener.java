/*
 * Callbacks for a track's status change and for YouTube link clicks, with or without a video id.
 */
package com.dorbevan.ui.listeners;

public interface FavoriteTrackStatusListener {
	
	public void onTrackStatusChange();

	public void onYouTubeLinkClick( String videoId, String trackTitle );

	public void onYouTubeEmptyLinkClick( String trackTitle );

}

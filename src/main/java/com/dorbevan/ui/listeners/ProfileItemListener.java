/*
 * Reports a click on an artist or a track within a profile.
 */
package com.dorbevan.ui.listeners;

import com.dorbevan.commons.model.ArtistDetails;
import com.dorbevan.commons.model.Track;

public interface ProfileItemListener {
	public void onArtistClick(ArtistDetails a);
	public void onTrackClick(Track t);
}

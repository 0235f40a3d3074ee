/*
 * Per-track actions in a mix list: SoundCloud, buy and favorite.
 */
package com.dorbevan.ui.listeners;

import com.dorbevan.commons.model.Track;

public interface MixListTrackActionListener {
	public void onSoundCloudClick(Track t);
	public void onTrackBuy(Track t);
	public void onTrackFavorited(Track t);
}

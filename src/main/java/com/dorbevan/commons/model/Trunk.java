/*
 * Holds the startup data for a user: player and listened mix sets, sidebar sections, quota, home
 * feed and messages. It also reports whether either mix set has any mixes.
 */
package com.dorbevan.commons.model;

import com.dorbevan.commons.model.v3.MixClusters;
import com.dorbevan.commons.model.v3.MixSet;

import java.util.List;

public class Trunk extends BaseModelObject {

	private static final long serialVersionUID = -7934361100019241444L;

	public MixSet player_mix_set;
	public MixSet listened_mix_set;
	public List<SidebarSection> sidebar_android;
	public ListeningQuota listening_quota;

	public HomeFeed home_feed;

	public Mix android_home_sponsored_mix;

	@Deprecated
	public MixClusters mix_clusters;

	public HomeMessage home_message;
	
	/**
	 * True only when the player set exists, its mix list is not null, and the list holds at least
	 * one mix.
	 */
	public boolean hasFuture() {
		return (player_mix_set != null)
				&& (player_mix_set.getMixes() != null)
				&& player_mix_set.getMixes().size() > 0;
	}
	
	/**
	 * Same checks as hasFuture, applied to the listened set.
	 */
	public boolean hasPast() {
		return (listened_mix_set != null)
				&& (listened_mix_set.getMixes() != null)
				&& (listened_mix_set.getMixes().size() > 0);
	}

}

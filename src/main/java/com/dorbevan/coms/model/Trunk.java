/*
 * Top-level home data: a sponsored mix, the home feed, listened and player mix sets and sidebar
 * sections, plus a deprecated cluster field.
 */
package com.dorbevan.coms.model;

import com.dorbevan.coms.model.v3.MixClusters;
import com.dorbevan.coms.model.v3.MixSet;

import java.util.List;

public class Trunk extends BaseModelObject {
	private static final long serialVersionUID = -7934361100019241444L;

	public Mix android_home_sponsored_mix;
	public HomeFeed home_feed;
	public MixSet listened_mix_set;
	public MixSet player_mix_set;
	public List<SidebarSection> sidebar_android;

    @Deprecated
	public MixClusters mix_clusters;

	/**
	 * Expects pagination to be set; true when the current page is below the total or a next path
	 * is given, e.g. page 2 of 3 gives true.
	 */
	public boolean hasFuture(){
		return this.player_mix_set != null && (this.player_mix_set.pagination.total_pages > this.player_mix_set.pagination.current_page || this.player_mix_set.pagination.next_page_path != null);
	}
	/**
	 * Unlike hasFuture, this looks only at the listened set's next page path.
	 */
	public boolean hasPast(){
		return this.listened_mix_set != null && this.listened_mix_set.pagination.next_page_path != null;
	}
}

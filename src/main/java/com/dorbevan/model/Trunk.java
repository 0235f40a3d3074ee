/*
 * Bundles the Android sidebar sections, player and listened mix sets, mix clusters, and a
 * sponsored mix.
 */
package com.dorbevan.model;

import com.dorbevan.model.v3.MixClusters;
import com.dorbevan.model.v3.MixSet;

import java.util.List;

public class Trunk extends BaseModelObject {
	
	private static final long serialVersionUID = -7934361100019241444L;
	
	public List<SidebarSection> sidebar_android;
	public MixSet player_mix_set;
	public MixSet listened_mix_set;
	public MixClusters mix_clusters;
	public Mix android_home_sponsored_mix;

}

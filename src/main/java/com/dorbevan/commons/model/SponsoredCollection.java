/*
 * Holds a sponsored set of mixes with its owner, paths, and whether playback stays inside the set.
 */
package com.dorbevan.commons.model;

import java.util.List;

public class SponsoredCollection extends BaseModelObject {

	private static final long serialVersionUID = -7026141280351309684L;

	public String smart_id;
	public String name;
	public String smart_type;
	public String path;
	public String web_path;
	public boolean playback_stays_in_set;
	public List<Mix> mixes;
	public User user;
	
}

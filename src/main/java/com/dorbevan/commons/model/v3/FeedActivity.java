/*
 * One feed activity: the acting Actor, the mix and track it targets, an activity type string, and
 * the time as a FancyDate.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.BaseModelObject;
import com.dorbevan.commons.model.FancyDate;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Track;

public class FeedActivity extends BaseModelObject {

	private static final long	serialVersionUID	= 2128971696539307756L;
	public Actor				actor;
	public Mix					target_mix;
	public Track				target_track;
	public String				activity_type;
	public FancyDate			at;
}

/*
 * One feed entry: an activity_type string, the Actor who acted, when it happened as a FancyDate,
 * and the mix or track it targets. FeedStory and Timeline hold lists of these.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.BaseModelObject;
import com.dorbevan.coms.model.FancyDate;
import com.dorbevan.coms.model.Mix;
import com.dorbevan.coms.model.Track;

public class FeedActivity extends BaseModelObject {
  private static final long serialVersionUID = 2128971696539307756L;

  public String activity_type;
  public Mix target_mix;
  public Actor actor;
  public FancyDate at;
  public Track target_track;
}

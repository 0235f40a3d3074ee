/*
 * One feed entry: an activity type string, the Actor involved, target Mix and target Track fields,
 * and a FancyDate timestamp in at.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.BaseModelObject;
import com.dorbevan.model.FancyDate;
import com.dorbevan.model.Mix;
import com.dorbevan.model.Track;

public class FeedActivity extends BaseModelObject {
    private static final long serialVersionUID = 2128971696539307756L;

    public String activity_type;
    public Actor actor;

    public Mix target_mix;

    public Track target_track;
    public FancyDate at;
}

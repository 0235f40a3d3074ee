package com.dorbevan.coms.model;

import java.util.List;

/**
 * Named collection of mixes with its owning user, paths, smart id and type, and a flag for whether
 * playback stays within the set.
 */
public class SponsoredCollection extends BaseModelObject {
    private static final long serialVersionUID = -7026141280351309684L;

    public String smart_id;
    public String web_path;
    public String path;
    public String smart_type;
    public String name;
    public boolean playback_stays_in_set;
    public List<Mix> mixes;
    public User user;
}

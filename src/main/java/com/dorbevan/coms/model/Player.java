package com.dorbevan.coms.model;

import java.io.Serializable;

/**
 * Playback state: end-of-set flags, skip permission with a wait in seconds, and the current and
 * next tracks. overflow_track is transient, so it is dropped on serialization and comes back as
 * null after deserialization. The extra Serializable in the class header repeats what
 * BaseModelObject already provides.
 */
public class Player extends BaseModelObject implements Serializable {
	private static final long serialVersionUID = -1847149742197752699L;

	public boolean at_end;
    public boolean at_last_track;
    
    public boolean skip_allowed;
    public int skip_allowed_in_seconds;
    
    public Track track;
    public Track next_track;

    public transient Track overflow_track;
    
    public String notices;

    @Override
    public String toString() {
        // Includes overflow_track and puts quotes only around notices; each Track is printed
        // through Track.toString.
        return "Player{" +
                "at_end=" + at_end +
                ", at_last_track=" + at_last_track +
                ", skip_allowed=" + skip_allowed +
                ", skip_allowed_in_seconds=" + skip_allowed_in_seconds +
                ", track=" + track +
                ", next_track=" + next_track +
                ", overflow_track=" + overflow_track +
                ", notices='" + notices + '\'' +
                '}';
    }
}

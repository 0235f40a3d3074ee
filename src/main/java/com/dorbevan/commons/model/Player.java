/*
 * Holds the playback state of a set: the current and next track, end flags and when skipping is
 * allowed. overflow_track is transient, so Java serialization drops it and it comes back null.
 */
package com.dorbevan.commons.model;

import java.io.Serializable;

public class Player extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = -1847149742197752699L;
	
	public boolean at_end;
	public boolean at_last_track;
	public boolean skip_allowed;
	public int skip_allowed_in_seconds;
	public Track track;
	public Track next_track;
	public String notices;

	/**
	 * Not serialized
	 */
	public transient Track overflow_track;
	/**
	 * Not included in toString, unlike the other fields.
	 */
	public String skip_message;

	/**
	 * Nests the track and next_track strings, so its length grows with them.
	 */
	@Override
	public String toString() {
		return "Player{" +
				"at_end=" + at_end +
				", at_last_track=" + at_last_track +
				", skip_allowed=" + skip_allowed +
				", skip_allowed_in_seconds="
				+ skip_allowed_in_seconds +
				", track=" + track +
				", next_track=" + next_track +
				", overflow_track=" + overflow_track +
				", notices='" + notices + '\'' +
				'}';
	}
}

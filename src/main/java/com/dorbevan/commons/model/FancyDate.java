/*
 * Holds two strings, timeAgo and rawDate, with value equality: both must match, and null counts as
 * equal to null. It implements Serializable directly rather than extending BaseModelObject.
 */
package com.dorbevan.commons.model;

import java.io.Serializable;

public class FancyDate implements Serializable {
	private static final long serialVersionUID = -1758616353170531712L;
	public String timeAgo;
	public String rawDate;

	@Override
	public boolean equals(Object that) {
		if (this == that)
			return true;
		// Uses instanceof, unlike getClass in Card, so a subclass instance can equal a FancyDate.
		if (that == null || !(that instanceof FancyDate))
			return false;

		FancyDate thatFancyDate = (FancyDate) that;

		return !(timeAgo != null ? !timeAgo.equals(thatFancyDate.timeAgo) : thatFancyDate.timeAgo != null) &&
				!(rawDate != null ? !rawDate.equals(thatFancyDate.rawDate) : thatFancyDate.rawDate != null);
	}

	@Override
	public int hashCode() {
		int result = timeAgo != null ? timeAgo.hashCode() : 0;
		result = 31 * result + (rawDate != null ? rawDate.hashCode() : 0);
		return result;
	}
}

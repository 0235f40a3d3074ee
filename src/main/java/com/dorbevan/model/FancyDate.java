/*
 * Pairs a raw date string with its human-readable relative form, comparing both null-safely in
 * equals.
 */
package com.dorbevan.model;

import java.io.Serializable;

public class FancyDate implements Serializable {

	private static final long serialVersionUID = -1758616353170531712L;
	
	public String rawDate;

	public String timeAgo;
	
	public FancyDate() {
		
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || !(o instanceof FancyDate)) {
			return false;
		}
		FancyDate fancyDate = (FancyDate) o;
		return (rawDate != null ? rawDate.equals(fancyDate.rawDate) : fancyDate.rawDate == null)
				&& (timeAgo != null ? timeAgo.equals(fancyDate.timeAgo) : fancyDate.timeAgo == null);
	}

	@Override
	public int hashCode() {
		// Folds in timeAgo, then rawDate. Two dates with the same rawDate but different timeAgo
		// text are unequal and usually hash differently.
		int result = timeAgo != null ? timeAgo.hashCode() : 0;
		result = 31 * result + (rawDate != null ? rawDate.hashCode() : 0);
		return result;
	}
}

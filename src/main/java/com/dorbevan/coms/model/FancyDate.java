/*
 * Holds a date both as relative text and as a raw string. Equality and hash use both fields, and a
 * null in one object only matches a null in the other. It implements Serializable directly instead
 * of extending BaseModelObject.
 */
package com.dorbevan.coms.model;

import java.io.Serializable;

public class FancyDate implements Serializable {
    private static final long serialVersionUID = -1758616353170531712L;

    public String timeAgo;
    public String rawDate;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass with the same two values counts as equal.
        if (o == null || !(o instanceof FancyDate)) return false;

        FancyDate fancyDate = (FancyDate) o;

        return !(rawDate != null ? !rawDate.equals(fancyDate.rawDate) : fancyDate.rawDate != null)
                && !(timeAgo != null ? !timeAgo.equals(fancyDate.timeAgo) : fancyDate.timeAgo != null);

    }

    @Override
    public int hashCode() {
        int result = timeAgo != null ? timeAgo.hashCode() : 0;
        // Combines the same two fields that equals checks, with 31 as multiplier and 0 for null.
        result = 31 * result + (rawDate != null ? rawDate.hashCode() : 0);
        return result;
    }
}

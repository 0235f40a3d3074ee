/*
 * Feed card that pairs a content item with the list of reasons it is shown. Equality and hashing
 * cover both fields, and a null in one card only matches a null in the other.
 */
package com.dorbevan.coms.model;

import java.util.List;

public class Card extends BaseModelObject {
    private static final long serialVersionUID = 6879162396647889244L;

    public List<Reason> reasons;
    public Content content;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so an instance of a subclass is never equal to a plain
        // Card.
        if (o == null || getClass() != o.getClass()) return false;

        Card card = (Card) o;

        if (content != null ? !content.equals(card.content) : card.content != null) return false;
        // List.equals compares the lists element by element in order, so the same reasons in a
        // different order make the cards unequal.
        if (reasons != null ? !reasons.equals(card.reasons) : card.reasons != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = content != null ? content.hashCode() : 0;
        // Mixes the two field hashes with the multiplier 31 and uses 0 for a null field, so equal
        // cards always hash the same.
        result = 31 * result + (reasons != null ? reasons.hashCode() : 0);
        return result;
    }
}

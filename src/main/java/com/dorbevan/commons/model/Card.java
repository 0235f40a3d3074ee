/*
 * Pairs a Content with a list of Reason and defines value equality and hashing over both.
 */
package com.dorbevan.commons.model;

import java.util.List;

public class Card extends BaseModelObject {
	private static final long serialVersionUID = 6879162396647889244L;
	public Content content;
	public List<Reason> reasons;

    @Override
	public boolean equals(Object that) {
		if (this == that)
			return true;
		// Uses getClass() rather than instanceof, so a subclass instance never equals a Card.
		if (that == null || getClass() != that.getClass())
			return false;

		Card thatCard = (Card) that;

		// Null on both sides counts as equal, null on one side as unequal; lists compare element
		// by element in order.
		if (content != null ? !content.equals(thatCard.content) : thatCard.content != null)
			return false;
		if (reasons != null ? !reasons.equals(thatCard.reasons) : thatCard.reasons != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = content != null ? content.hashCode() : 0;
		result = 31 * result + (reasons != null ? reasons.hashCode() : 0);
		return result;
	}
}

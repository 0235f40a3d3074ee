/*
 * Builds Card objects that wrap one Mix in a new Content. Each card gets a fresh reasons list
 * holding zero or one Reason. The sponsored and plain variants both pass through
 * fromMixWithReason.
 */
package com.dorbevan.model.factories;

import com.dorbevan.commons.model.Card;
import com.dorbevan.commons.model.Content;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Reason;

import java.util.ArrayList;

public class CardFactory {
	
	public static Card fromMixWithReason(Mix mix, Reason reason) {
		final Card card = new Card();
		
		card.reasons = new ArrayList<Reason>();
		if (reason != null) {
			card.reasons.add(reason);
		}
		
		card.content = new Content();
		card.content.mix = mix;
		
		return card;
	}
	
	public static Card fromSponsoredMix(Mix mix) {
		return fromMixWithReason(mix, ReasonFactory.getSponsoredReason());
	}
	
	public static Card fromMix(Mix mix) {
		return fromMixWithReason(mix, null);
	}
	
}

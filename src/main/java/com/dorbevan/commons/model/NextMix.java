/*
 * Describes the next mix to play, along with the smart id and mix set it belongs to.
 */
package com.dorbevan.commons.model;

import com.dorbevan.commons.model.v3.MixSet;

public class NextMix extends APIResponseObject {

	private static final long serialVersionUID = 8383672057877957745L;

	public String smart_id;
	public MixSet mix_set;
	public Mix next_mix;
}

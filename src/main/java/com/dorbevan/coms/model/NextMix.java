package com.dorbevan.coms.model;

import com.dorbevan.coms.model.v3.MixSet;

/**
 * Response that names the next mix to play, the mix set it belongs to and a smart_id string.
 */
public class NextMix extends APIResponseObject {
	
	private static final long serialVersionUID = 8383672057877957745L;

	public Mix next_mix;
	
	public MixSet mix_set;
	
	public String smart_id;
	
}

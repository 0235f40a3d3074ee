/*
 * API response carrying a next_mix Mix, its MixSet and a smart_id string.
 */
package com.dorbevan.model;

import com.dorbevan.model.v3.MixSet;

public class NextMix extends APIResponseObject {
	private static final long serialVersionUID = 8383672057877957745L;
	
	public String smart_id;
	public Mix next_mix;
	public MixSet mix_set;
}

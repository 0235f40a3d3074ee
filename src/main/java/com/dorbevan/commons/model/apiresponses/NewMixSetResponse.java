/*
 * Response model that carries a single mix set in its public mix_set field and adds no behaviour.
 */
package com.dorbevan.commons.model.apiresponses;

import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.model.v3.MixSet;

public class NewMixSetResponse extends APIResponseObject {

	private static final long	serialVersionUID	= -5541867729771965708L;
	
	public MixSet mix_set;

}

/*
 * API response pairing a MixSet with its list of Filter entries.
 */
package com.dorbevan.model;

import com.dorbevan.model.v3.MixSet;

import java.util.List;

public class Filters extends APIResponseObject {

	private static final long serialVersionUID = 6032581530300777108L;

	public MixSet mix_set;
	public List<Filter> filters;

}

/*
 * A reply carrying a MixSet and a list of Filter items beside the inherited status fields.
 */
package com.dorbevan.commons.model;

import com.dorbevan.commons.model.v3.MixSet;

import java.util.List;

public class Filters extends APIResponseObject {

	private static final long serialVersionUID = 6032581530300777108L;

	public MixSet mix_set;

	public List<Filter> filters;
}

/*
 * Holds the kind and video id strings that identify one search item.
 */
package com.dorbevan.commons.model.youtube;

import com.dorbevan.commons.model.BaseModelObject;

public class Id extends BaseModelObject{

	private static final long serialVersionUID = -3708153794103410288L;
	
	public String kind;
	public String videoId;

}

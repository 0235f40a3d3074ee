/*
 * Wraps the list of Tag entries that makes up a tag cloud.
 */
package com.dorbevan.model;

import java.util.List;

public class TagCloud extends BaseModelObject {

	private static final long serialVersionUID = -2994911472307432096L;

	public List<Tag> tags;

	
	public TagCloud() {
		
	}

}

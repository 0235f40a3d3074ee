/*
 * Names a single tag. The only constructor takes the name, so the class has no no-argument
 * constructor.
 */
package com.dorbevan.commons.model;

public class Tag extends BaseModelObject {

	private static final long serialVersionUID = -9056312996012732760L;
	
	public String name;
	
	public Tag(final String tagName) {
		this.name = tagName;
	}
	
}

/*
 * A name string paired with a category_name string.
 */
package com.dorbevan.commons.model;

public class Filter extends BaseModelObject {

	private static final long serialVersionUID = -3114121773760571105L;

	public String name;

	public String category_name;
}

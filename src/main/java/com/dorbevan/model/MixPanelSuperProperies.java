/*
 * Plain model with three public string fields, built on BaseModelObject.
 */
package com.dorbevan.model;

public class MixPanelSuperProperies extends BaseModelObject {

	private static final long serialVersionUID = -319908769994396472L;

	public String logged_in;
	public String mp_tag_name;
	public String experience;
}

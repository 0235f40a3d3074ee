/*
 * Switches analytics integrations on or off and carries attribute pairs for one of them.
 */
package com.dorbevan.commons.model;

import java.util.HashMap;

public class TrackingSettings extends BaseModelObject {

	private static final long serialVersionUID = -3699087699712296472L;

	public boolean kahuna_enabled;

	public boolean flurry_enabled;

	public HashMap<String, String> kahuna_attributes;
}

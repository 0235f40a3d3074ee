package com.dorbevan.coms.model;

import java.util.HashMap;

/**
 * Flags for two tracking services, plus a map of string attributes for one of them.
 */
public class TrackingSettings extends BaseModelObject{
	private static final long serialVersionUID = -3699087699712296472L;	
	
	public boolean flurry_enabled;
	public boolean kahuna_enabled;
	public HashMap<String, String> kahuna_attributes;
}

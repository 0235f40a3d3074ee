package com.dorbevan.model;

import java.util.HashMap;

/**
 * On/off flags for two analytics services, plus a string map of attributes for one of them.
 */
public class TrackingSettings extends BaseModelObject {
	private static final long serialVersionUID = -3699087699712296472L;
	
	public boolean flurry_enabled;
	public boolean kahuna_enabled;
	public HashMap<String, String> kahuna_attributes;
	
	public TrackingSettings() {
		
	}
}

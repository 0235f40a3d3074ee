/*
 * API response model carrying a list of preset strings in presets.
 */
package com.dorbevan.model;

import java.util.ArrayList;

public class PresetsResponse extends APIResponseObject {

	private static final long serialVersionUID = -5191524069775153247L;
	
	public ArrayList<String> presets;

}

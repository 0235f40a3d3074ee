/*
 * API response model holding one play_token string, also declaring Serializable directly.
 */
package com.dorbevan.model;

import java.io.Serializable;

public class PlayToken extends APIResponseObject implements Serializable 
{
	private static final long serialVersionUID = -5985877239835813093L;
	
	public String play_token; 
}

/*
 * API response that carries a single Mix in its mix field.
 */
package com.dorbevan.model;

public class MixResponse extends APIResponseObject {
	private static final long serialVersionUID = 5080712450767912558L;
	
	public Mix mix;
}

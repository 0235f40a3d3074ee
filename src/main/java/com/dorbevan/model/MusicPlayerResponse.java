/*
 * API response whose set field carries the Player data.
 */
package com.dorbevan.model;

public class MusicPlayerResponse extends APIResponseObject {

	private static final long serialVersionUID = 2274372045067717375L;
	public Player set;
	
}

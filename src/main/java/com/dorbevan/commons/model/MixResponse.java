/*
 * Wraps a single mix returned by the API.
 */
package com.dorbevan.commons.model;

public class MixResponse extends APIResponseObject {

	private static final long serialVersionUID = 5080712450767912558L;
	public Mix mix;
}

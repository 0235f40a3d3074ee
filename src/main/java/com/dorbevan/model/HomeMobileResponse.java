/*
 * API response whose only payload field is a Trunk.
 */
package com.dorbevan.model;

public class HomeMobileResponse extends APIResponseObject {

	private static final long serialVersionUID = -4045165988510337805L;
	public Trunk trunk;
	
}

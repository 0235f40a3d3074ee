/*
 * A reply carrying a single Trunk beside the inherited status fields.
 */
package com.dorbevan.commons.model;

public class HomeMobileResponse extends APIResponseObject {
	private static final long serialVersionUID = -4045165988510337805L;
	public Trunk trunk;
}

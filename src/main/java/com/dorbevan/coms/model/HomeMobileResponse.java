package com.dorbevan.coms.model;

/**
 * Response wrapper that carries a single Trunk.
 */
public class HomeMobileResponse extends APIResponseObject {
	private static final long serialVersionUID = -4045165988510337805L;
	
	public Trunk trunk;
}

/*
 * API response model carrying a single MixSet in its mix_set field.
 */
package com.dorbevan.model;

public class MixSetResponse extends APIResponseObject {

	private static final long serialVersionUID = 8381456133227265285L;
	
	public MixSet mix_set;

}

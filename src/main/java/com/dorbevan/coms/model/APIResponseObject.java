/*
 * Base type for server response objects, holding the flags and message fields that every response
 * subclass here inherits. It is Serializable through BaseModelObject, so a subclass instance can
 * be passed on whole wherever a Serializable is accepted.
 */
package com.dorbevan.coms.model;

public class APIResponseObject extends BaseModelObject{
	private static final long serialVersionUID = 5932305544122409098L;
	
	public boolean logged_in;
	public String status;
	public String errors;
	public String notices;
}

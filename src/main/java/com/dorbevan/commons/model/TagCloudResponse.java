package com.dorbevan.commons.model;

/**
 * Wraps the tag cloud returned by the API.
 */
public class TagCloudResponse extends APIResponseObject {

	private static final long serialVersionUID = 2570339695556024609L;
	
	public TagCloud tag_cloud;
}

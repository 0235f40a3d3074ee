/*
 * TagCloud whose no-argument constructor fills the inherited tags field with twelve fixed genre
 * and activity tags, in the order listed.
 */
package com.dorbevan.model;

import java.util.Arrays;

public class TagCloudNewUser extends TagCloud {

	private static final long serialVersionUID = -6482625156957867361L;

	@SuppressWarnings("serial")
	public TagCloudNewUser() {
		// Arrays.asList returns a fixed-size list, so later adding or removing tags throws
		// UnsupportedOperationException.
		tags = Arrays.asList(new Tag[] { 
				new Tag("hip hop"), 
				new Tag("rock"), 
				new Tag("indie rock"),
				new Tag("alternative"), 
				new Tag("classic rock"), 
				new Tag("electronic"), 
				new Tag("house"),
				new Tag("dubstep"),
				new Tag("80s"), 
				new Tag("jazz"),
				new Tag("workout"),
				new Tag("study"),				
				});
	}


}

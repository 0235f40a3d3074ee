package com.dorbevan.sharing;

/**
 * A shareable entity that defines standard sharing characteristics.
 */
public interface Shareable {
	
	/**
	 * The description to be used when sharing this.
	 */
	public String getDescription();
	
	/**
	 * The source url to be used when sharing this.
	 */
	public String getSourceUrl();
	
	/**
	 * A representative image for this Shareable.
	 */
	public String getImageUrl();
}

package com.dorbevan.commons.mem;

import java.io.Serializable;

/**
 * Used to mark attributes in objects that can be stored in the in-memory cache
 *
 */
public interface Cachable extends Serializable {

	/**
	 * The String key of the element in the cache
	 * @return String
	 */
	public String getCacheKey();
}

package com.dorbevan.framework.experiment;

/**
 * Interface for all Variations of Experiments.
 *
 */
public interface Variation {

	/**
	 * Callback when this variation is loaded.
	 */
	void onLoad();

	/**
	 * Return the key used by the server to identify this variation
	 * @return
	 */
	String key();
}

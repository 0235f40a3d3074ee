package com.dorbevan.controllers;

/**
 * Basic callback interface for an object to be ready
 */
public interface ObjectCallback<T> {

	/**
	 * Called with the object once it is ready.
	 */
	public void onObject(T object);

}
